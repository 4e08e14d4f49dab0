/*
 * Draws a rounded Swing window for one service node and, once the node supplies a service
 * description, lists that description's groups and entries inside it. preInit binds the window to
 * a ServiceWindowHgraphProxy, takes its title, local ID and alive flag, and registers a listener
 * on the node's functions. The listener updates the alive flag when an "Is Alive" value changes.
 * When a PRDServiceFMDescription child is added, it walks that child recursively into
 * serviceDescription, a vector of indented text lines. paintComponent draws the frame through
 * paintWindow, then the header, ID and those lines; paintChildren paints over the edges after the
 * children and darkens the whole window when the service is not alive.
 */
package ist.palcom.visualization.engines.swing.widgets.custom;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.visualization.engines.swing.SwingVisualizationEngine;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;
import ist.palcom.visualization.hgraphproxy.ServiceWindowHgraphProxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Iterator;
import java.util.Vector;

public class PalServiceWindow extends PalWindow {

	/**
	 * Proxy this window shows; set only when preInit receives a ServiceWindowHgraphProxy,
	 * otherwise it stays null.
	 */
	private ServiceWindowHgraphProxy win;
	/**
	 * Local service ID drawn after "ID:"; empty until preInit sets it.
	 */
	private String name = "";
	
	/**
	 * Set by the listener when a PRDServiceFMDescription child arrives; only then does
	 * paintComponent draw the serviceDescription lines.
	 */
	public boolean havePRDServiceFMDescription = false;

	/**
	 * Ordered text lines built by buildServiceDescVector, each already prefixed with INDENT once
	 * per nesting level; the listener appends to it and nothing here clears it.
	 */
	private Vector serviceDescription = new Vector();
	private static final String INDENT = "    ";

	public PalServiceWindow() {
		super();
		// A top inset of 45 instead of the 27 from setContainerLayout leaves room for the title,
		// the ID line and the second separator above the inner panel; the constraints must be set
		// on the layout again for the new inset to take effect.
		gridBagConstraints.insets = new Insets(45, 27, 27, 27);
		gridBagLayout.setConstraints(innerPanel, gridBagConstraints);
	}

	@Override
	public void preInit(IHgraphNode node) {
		super.preInit(node);		
		
		// For other node types only the base node, size and minimization are set; title, ID and
		// listener stay unset.
		if (node instanceof ServiceWindowHgraphProxy) {
			win = (ServiceWindowHgraphProxy) node;
			setTitle(win.getName());
			name = win.getLocalSID();
			this.isAlive = win.getIsAlive();
			win.getFuncFunc().addListener(
					new PalServiceWindowListener(win.getPath()), null);
		}

		setSize(new Dimension(400, 200));
		setResizable(true);
		// First toggle: minimized goes from false to true, the 400x200 size is kept in oldSize and
		// the window shrinks to its minimum; since first is still true, no context repaint
		// happens.
		doToggleMinimized();		
		setVisible(true);
		
	}	
	
	/**
	 * Paints the frame as a black shadow offset by 2 pixels, an outer rounded rectangle in color 5
	 * and an inner one in color 3 inset by 1. It then draws the minimize marker, a separator under
	 * the title, the title itself and, when resizable, the resize marker; the stroke is restored,
	 * the color only in the resizable branch.
	 */
	public void paintWindow(Graphics g)
	{
		// get old color
		Color oldColor = g.getColor();
		// draw the boring box
		g.setColor(Color.BLACK);
		g.fillRoundRect(2, 2, this.getSize().width - 2, this.getSize().height - 2, 18, 18);
		g.setColor(SwingColorScheme.getColor(5));
		g.fillRoundRect(0, 0, this.getSize().width - 2, this.getSize().height - 2, 18, 18);
		g.setColor(SwingColorScheme.getColor(3));
		g.fillRoundRect(1, 1, this.getSize().width - 2, this.getSize().height - 2, 16, 16);
		// draw the little signs
		g.setColor(SwingColorScheme.getColor(5));
		
		// The two 90-degree wedges show the state: top and bottom (45 and 225) when expanded, left
		// and right (135 and 315) when minimized.
		if(!minimized) {
			g.fillArc(5, 5, markerDiam, markerDiam, 225, 90);
			g.fillArc(5, 5, markerDiam, markerDiam, 45, 90);
		}else {
			g.fillArc(5, 5, markerDiam, markerDiam, 315, 90);
			g.fillArc(5, 5, markerDiam, markerDiam, 135, 90);			
		}
		
		// Separator runs from just right of the left marker to just left of the right-hand marker,
		// at y = 6 + markerDiam (22 with the default 16).
		g.drawLine(5 + markerDiam + 5, 6 + markerDiam, this.getSize().width - markerDiam - 5 - 5, 6 + markerDiam);
		// draw the title
		g.setFont(SwingVisualizationEngine.defaultBoldFont);
		g.drawString(title, 5 + markerDiam + 5, 17);
		g.setFont(SwingVisualizationEngine.defaultFont);
		// draw resize marker
		Stroke oldStroke = ((Graphics2D)g).getStroke();
		((Graphics2D)g).setStroke(new BasicStroke(3));
		g.setColor(SwingColorScheme.getColor(3));
		if(resizable) {
			g.setColor(SwingColorScheme.getColor(5));
			// This bottom-right circle is the same area PalWindow.doMouseDragged tests to start a
			// resize.
			g.fillOval(this.getSize().width - 5 - markerDiam, this.getSize().height - 5 - markerDiam, markerDiam, markerDiam);			
			g.setColor(SwingColorScheme.getColor(3));
			int offset = 2;
			// With markerDiam 16 and offset 2 the two lines form a corner inside the circle: a
			// vertical stroke at x = width - 11 from height - 21 down to height - 11, and a
			// horizontal one from width - 21 meeting it there.
			g.drawLine(this.getSize().width - 5 - markerDiam / 2 + offset, this.getSize().height - 5 - markerDiam, this.getSize().width - 5 - markerDiam / 2 + offset, this.getSize().height - 5 - markerDiam / 2 + offset);
			g.drawLine(this.getSize().width - 5 - markerDiam, this.getSize().height - 5 - markerDiam / 2 + offset, this.getSize().width - 5 - markerDiam / 2 + offset, this.getSize().height - 5 - markerDiam / 2 + offset);
			g.setColor(oldColor);
		}
		((Graphics2D)g).setStroke(oldStroke);
	}
	
	/**
	 * Antialiasing is turned on before anything is drawn; the frame comes first, then, unless
	 * isMinimized reports a short window, the "H" button, ID line, second separator and
	 * description lines.
	 */
	@Override
	public void paintComponent(Graphics g) {

		((Graphics2D)g).setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		
		// draw the window frame
		paintWindow(g);
		
		// draw additional graphic stuff
		if(!this.isMinimized()) {
			
			g.setColor(SwingColorScheme.getColor(5));		
			// This top-right "H" circle is the area PalWindow.doMouseClicked tests to open the
			// node's hgraph.
			g.fillOval(this.getSize().width - 5 - markerDiam, 5, markerDiam, markerDiam);
			g.setColor(SwingColorScheme.getColor(3));
			g.setFont(SwingVisualizationEngine.defaultLargeBoldFont);
			g.drawString("H", this.getSize().width - markerDiam - 2, 18);
			g.setFont(SwingVisualizationEngine.defaultFont);
			
			g.setColor(SwingColorScheme.getColor(5));
			g.drawString("ID:", 5 + markerDiam + 5, 35);
			g.setFont(SwingVisualizationEngine.defaultItalicsFont);
			// The width is measured with the regular font although the ID value is drawn in
			// italics; the width of "ID: " places the value after the label.
			FontMetrics fm = this.getFontMetrics(
					SwingVisualizationEngine.defaultFont);
			int offsetX = fm.stringWidth("ID: "); 
			g.drawString(this.name, 5 + markerDiam + 5 + offsetX, 35);
			
			g.drawLine(5 + markerDiam + 5, 5 + markerDiam + 19, this
					.getSize().width  - markerDiam - 5 - 5, 5 + markerDiam + 19);
			
			// Line spacing shrinks with the line count, and each step picks a smaller font: up to
			// 10 lines use 20 px, more than 10 use 15, more than 20 use 10 and more than 30 use 5.
			// The checks run in order, so the last match wins; for example 25 lines use 10 px and
			// span y 55 to 295.
			if(this.havePRDServiceFMDescription) {
				int offY = 20;
				int offYY = 20;
				g.setFont(SwingVisualizationEngine.defaultSmallFont);
				if(this.serviceDescription.size()>10) {
					offYY = 15;
					g.setFont(SwingVisualizationEngine.defaultReallySmallFont);
				}
				if(this.serviceDescription.size()>20) {
					offYY = 10;
					g.setFont(SwingVisualizationEngine.defaultExtremlySmallFont);
				}
				if(this.serviceDescription.size()>30) {
					offYY = 5;
					g.setFont(SwingVisualizationEngine.defaultRidiculouslySmallFont);
				}
				for(int i=0;i<this.serviceDescription.size();i++) {
					g.drawString((String)this.serviceDescription.get(i), 5 + markerDiam + 5, 35 + offY);
					offY += offYY;
				}
				
			}
		}
	}

	/**
	 * Prefixes "Service: " and passes this window so PalWindow.setTitle measures the text with the
	 * bold font and may widen the minimum width.
	 */
	public void setTitle(String string) {
		super.setTitle("Service: " + string,this);
	}

	/**
	 * Runs after the children are painted, so the strips filled in color 3 cover whatever children
	 * drew in the right-hand column and the bottom margin, and the black lines redraw those edges.
	 */
	@Override
	public void paintChildren(Graphics g) {
		super.paintChildren(g);
		if(!this.isMinimized()) {
			g.setColor(SwingColorScheme.getColor(3));
			g.fillRect(this.getSize().width - markerDiam - 10, 25, 25, this.getSize().height - 50);
			Graphics2D g2 = (Graphics2D)g;
			g2.setStroke(new BasicStroke(1));
			g.setColor(Color.BLACK);				
			g.drawLine(this.getSize().width - 0, 15, this.getSize().width, this.getSize().height - 30);
			g.setColor(SwingColorScheme.getColor(3));
			g.fillRect(15, this.getSize().height - 25 , this.getSize().width - 40, this.getSize().height - 2);
			g2.setStroke(new BasicStroke(1));
			g.setColor(Color.BLACK);				
			g.drawLine(15, this.getSize().height - 1, this.getSize().width - 15, this.getSize().height - 1);
			
		}

		// A service that is not alive is covered, frame and children alike, by a translucent black
		// rounded rectangle (alpha 190 of 255).
		if(!isAlive){
			Color oldColor = g.getColor();
			g.setColor(new Color(0,0,0,190));
			g.fillRoundRect(0, 0, this.getSize().width, this.getSize().height, 18, 18);
			g.setColor(oldColor);
		} 	
	}
	
	
	/**
	 * Listener registered on the node's function set; only two commands change this window, all
	 * others pass through without effect.
	 */
	private class PalServiceWindowListener extends AbstractListener {

		private static final String description = "Listens for changes to the status of the device";

		private static final String name = "device Listener";

		public PalServiceWindowListener(Path callbackPath) {
			super(name, description, callbackPath);
		}

		/**
		 * For cmd_setvalue named "Is Alive", the string value goes to isAliveChanged, which treats
		 * exactly "true" as alive. For cmd_addchild of a node named PRDServiceFMDescription, each
		 * direct child is expanded at indent 0 into serviceDescription; no repaint is requested
		 * here.
		 */
		public void trigger(String command, Value value, Path callerPath) {
			if (command.equals("cmd_setvalue")
					&& value.getName().equals("Is Alive")) {
				isAliveChanged((String) value.getValue());				
			}
			if((command.equals("cmd_addchild")) && ((IHgraphNode)value.getValue()).getNodeName().equals("PRDServiceFMDescription")) {
				havePRDServiceFMDescription = true;
				Iterator iter = ((IHgraphNode)value.getValue()).getChildIterator();
				System.out.println(((IHgraphNode)value.getValue()).toXMLRecursively());
				while(iter.hasNext()) {
					buildServiceDescVector((IHgraphNode)iter.next(), 0);					
				}
			}
			
		}
	}
	
	/**
	 * A node with a "direction" value is an entry: it gives one line "name  direction: value" at
	 * the current indent and one line "name : type" per child one level deeper, without recursing
	 * further. Any other node becomes a "Group: name" line, and each of its children is handled
	 * recursively one level deeper. Example: group G holding entry e (direction in) with parameter
	 * p of type int yields "Group: G", "    e  direction: in", "        p : int".
	 */
	private void buildServiceDescVector(IHgraphNode node, int numIndent) {
		
		if(node.getValueFunc().getValue("direction")!=null) {
			String titleString = "";
			for(int i=0;i<numIndent;i++) {
				titleString += INDENT;
			}
			titleString += node.getNodeName();
			titleString += "  direction: ";
			titleString += (String) node.getValueFunc().getValue("direction").getValue();
			serviceDescription.add(titleString);
			Iterator iter = node.getChildIterator();
			while(iter.hasNext()) {
				IHgraphNode param = (IHgraphNode)iter.next();
				String parTitle = "";
				for(int i=0,j=numIndent+1;i<j;i++) {
					parTitle += INDENT;
				}
				parTitle += param.getNodeName();
				parTitle += " : ";
				parTitle += (String) param.getValueFunc().getValue("type").getValue();
				serviceDescription.add(parTitle);
			}
		}else{
			String gString = "";
			for(int i=0;i<numIndent;i++) {
				gString += INDENT;
			}
			gString += "Group: " + node.getNodeName();
			serviceDescription.add(gString);
			Iterator iter = node.getChildIterator();
			int j = numIndent + 1;
			while(iter.hasNext()) {
				buildServiceDescVector((IHgraphNode)iter.next(), j);
			}
		}
	}
}
