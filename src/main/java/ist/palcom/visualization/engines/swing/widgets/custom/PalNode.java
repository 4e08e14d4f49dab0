/*
 * Draws one hgraph node as a small rounded box in a tree view and passes user clicks back to the
 * node proxy. preInit reads the name, splits it into up to three 7-character lines and reads the
 * node's width and height; it must run before painting, which uses the proxy. A listener on the
 * node's function keeps the local and parent positions and the child count current. paintComponent
 * uses these to draw a curved link to the parent, the box, and a fold connector: '+' with the
 * child count when folded, 'x' when unfolded. mouseClicked toggles folding or makes the node live.
 */
package ist.palcom.visualization.engines.swing.widgets.custom;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.SwingVisualizationEngine;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;
import ist.palcom.visualization.hgraphproxy.NodeHgraphProxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class PalNode extends JComponent implements Widget {
    private static final long serialVersionUID = 1L;

    private NodeHgraphProxy nodeProxy;

    private boolean isAlive = true;

    private boolean isUnfolded = false;

    private int numberOfChildren = 0;

    private Point localPos = new Point();

    private Point parentPos = new Point();

    private int nodeWidth;

    private int nodeHeight;

    private int bendfactor = 10;

    private String name = "";

    private String name1 = "";

    private String name2 = "";

    private String name3 = "";

    public void preInit(IHgraphNode node) {
        if (node instanceof NodeHgraphProxy) {
            nodeProxy = (NodeHgraphProxy) node;
            name = node.getNodeName();
            // Names are cut into 7-character lines: up to 7 characters fill only name1, 8 to 14
            // fill two lines, 15 to 21 fill three; longer names keep 18 characters, e.g. a
            // 25-character name shows 7, then 7, then characters 14 to 17 followed by '...'.
            if (name.length() <= 7)
                name1 = name;
            if (name.length() > 7 && name.length() <= 14) {
                name1 = name.substring(0, 7);
                name2 = name.substring(7, name.length());
            }
            if (name.length() > 14 && name.length() <= 21) {
                name1 = name.substring(0, 7);
                name2 = name.substring(7, 14);
                name3 = name.substring(14, name.length());
            }
            if (name.length() > 21) {
                name1 = name.substring(0, 7);
                name2 = name.substring(7, 14);
                name3 = name.substring(14, 18) + "...";

            }
            nodeProxy.getFuncFunc().addListener(
                    new PalNodeListener(node.getPath()), null);
            // Width and height are cast to Integer, so these named values must exist and hold
            // Integers when preInit runs.
            nodeWidth = ((Integer) nodeProxy.getValueFunc().getValue(
                    "Width of node").getValue()).intValue();
            nodeHeight = ((Integer) nodeProxy.getValueFunc().getValue(
                    "Height of node").getValue()).intValue();

        }
    }

    public void setIsUnFolded(boolean bool) {
        isUnfolded = bool;
    }

    /**
     * Asks the node to recompute positions once folding or unfolding has changed which children
     * are shown.
     */
    private void forceUpdatePosition() {
        nodeProxy.getFuncFunc().trigger("cmd_forceupdatepos", new Value("", null), null);
    }

    private void setLive() {
        // Sends cmd_insetlive with the proxy's getPPath() as payload; mouseClicked calls this when
        // the node body is clicked.
        nodeProxy.getFuncFunc().trigger("cmd_insetlive", new Value("", nodeProxy.getPPath()), null);
    }

    public void paintComponent(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // draw connection line to parent
        // if parent is not a node no line is drawn
        
        if (nodeProxy.getNodeParent() instanceof NodeHgraphProxy) {
            g.setColor(SwingColorScheme.getColor(5));
            ((Graphics2D) g).setStroke(new BasicStroke(2));

            // c1 is the top centre of this node and c2 the bottom centre of the parent, both
            // computed with this node's own width and height.
            Point c1 = new Point(localPos.x + nodeWidth / 2, localPos.y);
            Point c2 = new Point(parentPos.x + nodeWidth / 2, parentPos.y
                    + nodeHeight);
            double dist = c1.distance(c2);
            // Both control points sit dist/bendfactor from the midpoint on opposite sides, giving
            // an S-shaped curve; e.g. a link of length 100 with bendfactor 10 pushes them 10 px
            // each way. The sign of the x offset depends on which side of the parent the node
            // lies, so the bend mirrors between left and right.
            Point midPoint = calcMidPoint(c1.x, c1.y, c2.x, c2.y);
            // if node is positioned right from its parent
            if (localPos.x > parentPos.x) {
             
                CubicCurve2D cubicconnection = new CubicCurve2D.Double(c1.x,
                        c1.y, midPoint.x + dist / bendfactor, midPoint.y - dist
                                / bendfactor, midPoint.x - dist / bendfactor,
                        midPoint.y + dist / bendfactor, c2.x, c2.y);
                ((Graphics2D) g).draw(cubicconnection);
            } else {
               
                CubicCurve2D cubicconnection = new CubicCurve2D.Double(c1.x,
                        c1.y, midPoint.x - dist / bendfactor, midPoint.y - dist
                                / bendfactor, midPoint.x + dist / bendfactor,
                        midPoint.y + dist / bendfactor, c2.x, c2.y);
                ((Graphics2D) g).draw(cubicconnection);
            }
            ((Graphics2D) g).setStroke(new BasicStroke(1));
        }

        // draw parent connector
        
        if (nodeProxy.getNodeParent() instanceof NodeHgraphProxy) {
            g.setColor(SwingColorScheme.getColor(5));
            // An 11 px color-5 disc holding a 9 px color-2 disc, centred on c1, so the curve ends
            // in a ring.
            g.fillOval(localPos.x + nodeWidth / 2 - 5, localPos.y - 5, 11, 11);
            g.setColor(SwingColorScheme.getColor(2));
            g.fillOval(localPos.x + nodeWidth / 2 - 4, localPos.y - 4, 9, 9);
        }

        // draw node as rounded rectangle with shade
        g.setColor(Color.BLACK);
        // Same shadow, outline and fill layering as the window frame: black shadow 2 px
        // down-right, color-5 outline, then the color-2 body inset by 1 px with 12 px corners.
        g.fillRoundRect(localPos.x + 2, localPos.y + 2, nodeWidth - 2,
                nodeHeight - 2, 14, 14);
        g.setColor(SwingColorScheme.getColor(5));
        g.fillRoundRect(localPos.x, localPos.y, nodeWidth - 2, nodeHeight - 2,
                14, 14);
        g.setColor(SwingColorScheme.getColor(2));
        g.fillRoundRect(localPos.x + 1, localPos.y + 1, nodeWidth - 2,
                nodeHeight - 2, 12, 12);
        g.setColor(SwingColorScheme.getColor(5));
        // draw node name

        g.setFont(SwingVisualizationEngine.defaultSmallFont);
        // Name lines are drawn 10 px apart, with baselines at 13, 23 and 33.
        g.drawString(name1, localPos.x + 3, localPos.y + 13);
        if (name2 != "") {
            g.setColor(SwingColorScheme.getColor(5));
          g.setFont(SwingVisualizationEngine.defaultSmallFont);
          g.drawString(name2, localPos.x+3, localPos.y +23);
        }
        if (name3 != "") {
            g.setColor(SwingColorScheme.getColor(5));
            g.setFont(SwingVisualizationEngine.defaultSmallFont);
            g.drawString(name3,  localPos.x+3, localPos.y +33);
        }
           

        
        // draw unfold connector if there are children
        if (numberOfChildren > 0) {
            // The unfold connector is centred on the bottom edge and mirrors the parent connector;
            // its outer disc uses color 5, still set from the name drawing above.
            g.fillOval(localPos.x + nodeWidth / 2 - 5, localPos.y + nodeHeight
                    - 4, 11, 11);
            g.setColor(SwingColorScheme.getColor(2));
            g.fillOval(localPos.x + nodeWidth / 2 - 4, localPos.y + nodeHeight
                    - 3, 9, 9);
           
        }
        // children, other part of the connector
        // if node is hidden connector appears as a +
        if (numberOfChildren > 0 && !isUnfolded) {
            g.setColor(SwingColorScheme.getColor(5));
            ((Graphics2D) g).setStroke(new BasicStroke(1));
            // When folded, a vertical and a horizontal line crossing at the connector centre form
            // a '+', and the child count is drawn just to its right.
            g.drawLine(localPos.x + nodeWidth / 2 , localPos.y + nodeHeight
                    - 1, localPos.x + nodeWidth / 2,
                    localPos.y + nodeHeight + 3);
            g.drawLine(localPos.x + nodeWidth / 2 - 2, localPos.y + nodeHeight
                    + 1, localPos.x + nodeWidth / 2 + 2, localPos.y
                    + nodeHeight + 1);
            // draw number of children
            g.setFont(SwingVisualizationEngine.defaultReallySmallFont);
            g.drawString("" + numberOfChildren, localPos.x + nodeWidth / 2 + 8, localPos.y +nodeHeight + 9);
        }
        // if node is unfolded and does have children
        // connector appears as an x and no children number
        if (numberOfChildren > 0 && isUnfolded) {
            g.setColor(SwingColorScheme.getColor(5));
            // When unfolded, two diagonals across the same 5x5 area form an 'x'.
            g.drawLine(localPos.x + nodeWidth / 2 - 2, localPos.y + nodeHeight
                    - 1, localPos.x + nodeWidth / 2 + 2,
                    localPos.y + nodeHeight + 3);
            g.drawLine(localPos.x + nodeWidth / 2 + 2, localPos.y + nodeHeight
                    - 1, localPos.x + nodeWidth / 2 - 2,
                    localPos.y + nodeHeight + 3);
        }

    }

    /**
     * Any string other than exactly 'true' counts as not alive.
     */
    private void isAliveChanged(String isAlive) {
        if (isAlive.equals("true"))
            this.isAlive = true;
        else
            this.isAlive = false;
        validate();
        repaint();
    }

    public void postInit() {

    }

    public Point calcMidPoint(int x1, int y1, int x2, int y2) {
        // Integer division happens before Math.round, so the midpoint is truncated: (3+6)/2 gives
        // 4.
        Point result = new Point(Math.round((x1 + x2) / 2), Math
                .round((y1 + y2) / 2));
        return result;
    }

    private class PalNodeListener extends AbstractListener {

        private final static String description = "Listens for changes to the alive status of the node";

        private final static String name = "Is alive listener";

        public PalNodeListener(Path callbackPath) {
            super(name, description, callbackPath);
        }

        public void trigger(String command, Value value, Path callerPath) {
            if (command.equals("cmd_setvalue")
                    && value.getName().equals("Node's local position")) {
                // Position updates copy x and y into the existing Point objects and do not
                // repaint; only cmd_addchild repaints at once.
                localPos.x = ((Point) value.getValue()).x;
                localPos.y = ((Point) value.getValue()).y;
            } else if (command.equals("cmd_setvalue")
                    && value.getName().equals("Position of the node's parent")) {
                parentPos.x = ((Point) value.getValue()).x;
                parentPos.y = ((Point) value.getValue()).y;
            } else if (command.equals("cmd_addchild")) {
                numberOfChildren++;
                repaint();
            } else if (command.equals("cmd_removechild"))
                numberOfChildren--;
        }
    }

    public NodeHgraphProxy getNodeProxy() {
        return nodeProxy;
    }
    
    public boolean mouseClicked(MouseEvent e) {
        
        // click on the unfold connector toggles the children
        
        if (new Ellipse2D.Float(localPos.x + nodeWidth / 2 - 5, localPos.y + nodeHeight - 4, 11, 11).contains(e.getPoint())) {
            // The local isUnfolded flag changes only after the proxy call and the position
            // refresh.
            if (isUnfolded) {
                nodeProxy.foldChildren();
                forceUpdatePosition();
                isUnfolded = false;
                repaint();
            } else {
                nodeProxy.unfoldChildren();
                forceUpdatePosition();
                isUnfolded = true;
                repaint();
            }
            return true;
        } else if (new Rectangle2D.Float(localPos.x, localPos.y, nodeWidth, nodeHeight - 5).contains(e.getPoint())) {
            setLive();
            repaint();
            return true;
        } else {
            // false tells the caller the click missed this node.
            return false;
        }
    }

}
