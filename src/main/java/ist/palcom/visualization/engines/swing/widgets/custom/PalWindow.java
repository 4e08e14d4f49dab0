/*
 * Base Swing panel for draggable, resizable, minimizable windows that show hgraph nodes and can
 * hold further such windows. The constructor wraps an inner XJPanel in a GridBagLayout with
 * margins, creates a LeaseLayouter to place child windows, and routes mouse events through a
 * PalcomMouseListener to the doMouse methods. Children added through add get a position from the
 * lease layouter, and removing them from the inner panel hands that position back. Dragging moves
 * or resizes the window inside its parent, clicks toggle minimization or ask the node to open its
 * hgraph, a press brings the window to the front, and layout changes repaint the enclosing content
 * pane through repaintContext.
 */
package ist.palcom.visualization.engines.swing.widgets.custom;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Value;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.PaintSurface;
import ist.palcom.visualization.engines.swing.SwingContextRepresentation;
import ist.palcom.visualization.engines.swing.SwingVisualizationEngine;
import ist.palcom.visualization.engines.swing.utils.MouseListenable;
import ist.palcom.visualization.engines.swing.utils.PalcomMouseListener;
import ist.palcom.visualization.hgraphproxy.AssemblyWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ServiceWindowHgraphProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.util.HashMap;
import java.util.Stack;

import javax.swing.JPanel;

public class PalWindow extends JPanel implements Widget, MouseListenable {

	private static final long serialVersionUID = 1L;

	/**
	 * Pointer position at the start of the current drag, in this window's coordinates; null
	 * between drags. doRelocate measures movement from it.
	 */
	protected Point mouseDownPos = null;

	/**
	 * Previous drag position; doResize grows the window by the difference from it.
	 */
	protected Point lastPos = null;

	/**
	 * True until the first doToggleMinimized call, which skips repaintContext.
	 */
	protected boolean first = true;

	/**
	 * When false, clicks on the hgraph button are ignored, and PalServiceWindow shades the window.
	 */
	protected boolean isAlive = true;

	/**
	 * Holds all child components; add and remove on this window are redirected to it.
	 */
	protected XJPanel innerPanel;

	protected GridBagLayout gridBagLayout;

	protected GridBagConstraints gridBagConstraints;

	protected String title = "";

	/**
	 * Minimum width; setTitle raises it so the title and both markers fit.
	 */
	protected int minSizeX = 50;

	/**
	 * Minimum height and the height of a minimized window; isMinimized also counts heights up to
	 * 40 above it as minimized.
	 */
	protected int minSizeY = 28;

	/**
	 * Non-null only while the window is shrunk by doToggleMinimized, holding the size to restore.
	 * doResize clears it, so a toggle after a resize shrinks instead of restoring.
	 */
	public Dimension oldSize;

	/**
	 * Decided once at the start of a drag, true when the press lies on the bottom-right handle; it
	 * selects resizing over moving for the rest of that drag.
	 */
	protected boolean resizing = false;

	protected boolean resizable = true;

	protected LeaseLayouter leaseLayouter = null;

	protected PalcomMouseListener mouseListener;

	/**
	 * Diameter of the round markers (minimize, hgraph, resize), used both for drawing and for hit
	 * tests.
	 */
	public int markerDiam = 16;

	private int gnsFontLength = 8;

	/**
	 * Node set in preInit; its runtime type decides what doMouseClicked sends.
	 */
	protected IHgraphNode myNode;

	/**
	 * Flag flipped by doToggleMinimized and cleared by doResize; isMinimized judges by height
	 * instead.
	 */
	protected boolean minimized = false;

	/**
	 * Nearest SwingContextRepresentation ancestor, found in postInit; doMousePressed uses its
	 * connection count.
	 */
	protected SwingContextRepresentation mainContext;

	/**
	 * The constraints are filled by setContainerLayout before they are applied to innerPanel. The
	 * lease layouter is created while the inner panel still has size 0, so its area stays 0 by 0
	 * until doResize updates it.
	 */
	public PalWindow() {
		super();
		this.setOpaque(false);
		this.setDoubleBuffered(true);
		this.innerPanel = new XJPanel();
		this.innerPanel.setOpaque(false);
		this.innerPanel.setDoubleBuffered(true);
		this.gridBagLayout = new GridBagLayout();
		this.gridBagConstraints = new GridBagConstraints();
		this.setLayout(this.gridBagLayout);
		this.setContainerLayout();
		this.gridBagLayout
				.setConstraints(this.innerPanel, this.gridBagConstraints);
		// super.add is needed because add in this class is overridden to put components into
		// innerPanel.
		super.add(this.innerPanel);
		this.setLeasedLayout(30, 50);
		// Null layout: children keep the positions given by the lease layouter or by their own
		// dragging.
		this.setInnerLayout(null);
		mouseListener = new PalcomMouseListener(this);
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);
	}

	@Override
	public void preInit(IHgraphNode node) {
		// set the internal representation of the node
		myNode = node;
	}

	/**
	 * Must run once the window sits below a SwingContextRepresentation; getMainContext climbs the
	 * parents to find it.
	 */
	public void postInit() {
		mainContext = getMainContext(this);
		setVisible(true);
		validate();
		repaint();				
	}

	/**
	 * Recurses up the parent chain and returns the first parent that is a
	 * SwingContextRepresentation; the container passed in is never tested itself.
	 */
	private SwingContextRepresentation getMainContext(Container cont) {
		if (cont.getParent() instanceof SwingContextRepresentation) {
			return (SwingContextRepresentation) cont.getParent();
		} else {
			return getMainContext(cont.getParent());
		}
	}

	/**
	 * 
	 * @param resizable
	 */
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/**
	 * 
	 * @param isAlive
	 */
	public void isAliveChanged(String isAlive) {
		// Only the exact string "true" counts as alive; any other text sets the flag to false.
		if (isAlive.equals("true")) {
			this.isAlive = true;
		} else {
			this.isAlive = false;
		}
		this.validate();
		this.repaint();
	}

	protected void setContainerLayout() {
		// The inner panel fills all remaining grid space, with a 27-pixel margin on every side
		// where the frame and markers are drawn; subclasses may change the insets afterwards.
		this.gridBagConstraints.fill = GridBagConstraints.BOTH;
		this.gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
		this.gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		this.gridBagConstraints.weightx = 1;
		this.gridBagConstraints.weighty = 1;
		this.gridBagConstraints.insets = new Insets(27, 27, 27, 27);
	}

	/**
	 * 
	 * @param title
	 * @param win
	 */
	public void setTitle(String title, PalWindow win) {
		// Device and accomplice windows are measured with the large bold font, all others with
		// bold. The minimum width is the text width plus two markers and 20 pixels; for example a
		// 100-pixel title with markerDiam 16 gives 152. The window is widened only if its width
		// does not already exceed that.
		FontMetrics fm = this
				.getFontMetrics(SwingVisualizationEngine.defaultBoldFont);
		if (win instanceof PalDeviceWindow
				|| win instanceof PalAccompliceWindow) {
			fm = this
					.getFontMetrics(SwingVisualizationEngine.defaultLargeBoldFont);
		}
		int offset = fm.stringWidth(title);
		minSizeX = offset + (2 * markerDiam + 20);
		if (minSizeX >= this.getSize().width) {
			this.setSize(minSizeX, this.getSize().height);
		}
		this.title = title;
		this.repaint();
	}

	/**
	 * Two hit areas: the top-left circle toggles minimization, and the top-right circle works only
	 * when expanded and alive. That second click packs the device ID, a start path, the node name,
	 * the screen position and the width into a temporary HgraphNode and triggers
	 * cmd_togglehgraphon on the node. The path depends on the node type: assemblies under the
	 * AssemblyManager service, services under services, devices at "##".
	 */
	public void doMouseClicked(Point p) {

		// click to minimizeWindow
		if (new Ellipse2D.Float(5, 5, markerDiam, markerDiam).contains(p)) {			
			doToggleMinimized();
		}

		// click to get to the next HGraph
		if (new Ellipse2D.Float(this.getSize().width - 5 - markerDiam, 5,
				markerDiam, markerDiam).contains(p)
				&& !this.minimized
				&& this.isAlive
				) {						
			if (myNode instanceof AssemblyWindowHgraphProxy) {
				String deviceID = ((DeviceWindowHgraphProxy) ((AssemblyWindowHgraphProxy) myNode)
						.getNodeParent()).getDeviceID();
				String initialPath = "##services#AssemblyManager#assemblies#"
						+ ((ServiceWindowHgraphProxy) myNode).getName();
				String nodeName = ((AssemblyWindowHgraphProxy) myNode)
						.getName();
				int x = this.getLocationOnScreen().x;
				int y = this.getLocationOnScreen().y;
				int offset = this.getSize().width; 
				
				// The parameters travel as named values of an unnamed temporary node, wrapped in a
				// single Value.
				HgraphNode tmp = new HgraphNode(""); 
				tmp.getValueFunc().addValue(new Value("deviceID",deviceID),null);
				tmp.getValueFunc().addValue(new Value("initialPath",initialPath),null);
				tmp.getValueFunc().addValue(new Value("nodeName",nodeName),null);
				tmp.getValueFunc().addValue(new Value("x",x),null);
				tmp.getValueFunc().addValue(new Value("y",y),null);
				tmp.getValueFunc().addValue(new Value("offset",offset),null);
				
				myNode.getFuncFunc().trigger("cmd_togglehgraphon",new Value("",tmp),null);
				
			} else if (myNode instanceof ServiceWindowHgraphProxy) {
				String deviceID = ((DeviceWindowHgraphProxy) ((ServiceWindowHgraphProxy) myNode)
						.getNodeParent()).getDeviceID();
				String initialPath = "##services#"
						+ ((ServiceWindowHgraphProxy) myNode).getName();
				String nodeName = ((ServiceWindowHgraphProxy) myNode).getName();
				int x = this.getLocationOnScreen().x;
				int y = this.getLocationOnScreen().y;
				int offset = this.getSize().width; 
				
				HgraphNode tmp = new HgraphNode(""); 
				tmp.getValueFunc().addValue(new Value("deviceID",deviceID),null);
				tmp.getValueFunc().addValue(new Value("initialPath",initialPath),null);
				tmp.getValueFunc().addValue(new Value("nodeName",nodeName),null);
				tmp.getValueFunc().addValue(new Value("x",x),null);
				tmp.getValueFunc().addValue(new Value("y",y),null);
				tmp.getValueFunc().addValue(new Value("offset",offset),null);
				
				myNode.getFuncFunc().trigger("cmd_togglehgraphon",new Value("",tmp),null);
				
			} else if (myNode instanceof DeviceWindowHgraphProxy) {
				String deviceID = ((DeviceWindowHgraphProxy) myNode)
						.getDeviceID();
				String initialPath = "##";
				String nodeName = ((DeviceWindowHgraphProxy) myNode).getName();
				int x = this.getLocationOnScreen().x;
				int y = this.getLocationOnScreen().y;
				int offset = this.getSize().width; 
				
				HgraphNode tmp = new HgraphNode(""); 
				tmp.getValueFunc().addValue(new Value("deviceID",deviceID),null);
				tmp.getValueFunc().addValue(new Value("initialPath",initialPath),null);
				tmp.getValueFunc().addValue(new Value("nodeName",nodeName),null);
				tmp.getValueFunc().addValue(new Value("x",x),null);
				tmp.getValueFunc().addValue(new Value("y",y),null);
				tmp.getValueFunc().addValue(new Value("offset",offset),null);
				
				myNode.getFuncFunc().trigger("cmd_togglehgraphon",new Value("",tmp),null);
			}
		}
	}

	public void doMouseMoved(Point p) {

	}

	/**
	 * The first drag event after a release only records mouseDownPos and decides whether this drag
	 * resizes, by testing the bottom-right handle; later events resize or move. Since mouseDownPos
	 * stays fixed in window coordinates while the window follows the pointer, each move shifts the
	 * location by the pointer's offset from that start point.
	 */
	public void doMouseDragged(Point p) {
		if (this.mouseDownPos != null) {
			if (resizable && resizing) {
				doResize(p);
			} else {
				this.doRelocate(this.getLocation(), p);
			}
		}
		this.lastPos = p;
		if (mouseDownPos == null) {
			mouseDownPos = p;
			if (new Ellipse2D.Float(this.getSize().width - 5 - markerDiam,
					this.getSize().height - 5 - markerDiam, markerDiam,
					markerDiam).contains(mouseDownPos)) {
				resizing = true;
			} else {
				resizing = false;
			}
		}
		this.lastPos = p;
	}

	public JPanel getInnerPanel() {
		return this.innerPanel;
	}

	public void doMouseReleased(Point p) {
		// Ends the drag, so the next drag event starts a new one.
		mouseDownPos = null;
		lastPos = null;
		resizing = false;
	}

	public void doMousePressed(Point p) {
		// Brings the window to the front unless it is already the parent's first child, which
		// Swing paints on top. On a PaintSurface it goes to the index given by the context's
		// connection count instead of 0, so that many leading components stay in front of it.
		if (this.getParent().getComponent(0) != this) {
			Thread.yield();
			if (getParent() instanceof PaintSurface) {
				this.getParent().add(this,
						mainContext.getNumberOfConnections());
			} else {
				this.getParent().add(this, 0);
			}
			this.getParent().validate();
			this.getParent().repaint();
		}
	}

	/**
	 * toggles the minimize size.
	 *  
	 */
	public void doToggleMinimized() {
		
		// toggle state
		if(minimized) {
			this.minimized = false;		
		}else{
			this.minimized = true;			
		}
		
		// get new size
		if (oldSize == null) {
			// Minimizing: the current size is saved and the window shrinks to minSizeX by minSizeY
			// at the same location.
			this.oldSize = this.getSize();
			this
					.setBounds(this.getLocation().x, this.getLocation().y,
							minSizeX, minSizeY);
			this.doLayout();
			this.innerPanel.doLayout();
		} else {
			// Restoring: the saved size is used only if it reaches the minimum in both directions,
			// else the minimum itself; for example a saved width of 120 with minSizeX 152 restores
			// to 152 by 28.
			if (oldSize.width >= minSizeX && oldSize.height >= minSizeY) {
				this.setSize(oldSize);
				this.oldSize = null;
				this.doLayout();
				this.innerPanel.doLayout();
			} else {
				this.setSize(minSizeX, minSizeY);
				this.oldSize = null;
				this.doLayout();
				this.innerPanel.doLayout();
			}
		}
		
		// repaint the context
		if (!first) {
			// The first call skips the context repaint; PalServiceWindow makes that call from
			// preInit.
			repaintContext();
		} else {
			first = false;
		}
	}
		

	/**
	 * 
	 * @param p
	 */
	protected void doResize(Point p) {
		// Grows by the pointer's movement since lastPos, clamps to the minimum and then to the
		// parent's right and bottom edges, so the edge clamp wins. For example width 300 and a
		// move from x 290 to 310 gives 320, but at x 500 in a 780-wide parent it becomes 280.
		int newSizeX = this.getSize().width + (p.x - lastPos.x);
		int newSizeY = this.getSize().height + (p.y - lastPos.y);

		// check to keep min size
		if (newSizeX < minSizeX) {
			newSizeX = minSizeX;
		}
		if (newSizeY < minSizeY) {
			newSizeY = minSizeY;
		}

		// check to keep within bounds
		if (this.getLocation().x + newSizeX > this.getParent().getSize().width) {
			newSizeX = this.getParent().getSize().width - this.getLocation().x;
		}
		if (this.getLocation().y + newSizeY > this.getParent().getSize().height) {
			newSizeY = this.getParent().getSize().height - this.getLocation().y;
		}

		this.setSize(newSizeX, newSizeY);
		this.setPreferredSize(new Dimension(newSizeX, newSizeY));

		// A size above the minimum in either direction counts as expanded; dropping oldSize makes
		// the next toggle minimize from this size.
		if (this.getSize().width > minSizeX || this.getSize().height > minSizeY) {
			this.minimized = false;
		}

		this.oldSize = null;

		this.doLayout();
		this.innerPanel.doLayout();

		// Keeps the lease area in step with the inner panel, so getLease can reject released
		// positions that no longer fit.
		if (leaseLayouter != null) {
			leaseLayouter.setHeight(innerPanel.getHeight());
			leaseLayouter.setWidth(innerPanel.getWidth());
		}

		this.repaintContext();
	}

	
	/**
	 * Judges by height, not the minimized flag: any height up to minSizeY + 40 (68 by default)
	 * counts, so subclasses hide their content in short windows too.
	 */
	public boolean isMinimized() {		
		return this.getSize().height <= minSizeY + 40;
	}
	
	/**
	 * 
	 * @param oldLoc
	 * @param p
	 */
	protected void doRelocate(Point oldLoc, Point p) {
		// New location is the old one plus the pointer's offset from the drag start, clamped to 0
		// at left and top and then to the parent's right and bottom. The right and bottom clamp
		// runs last, so a window larger than its parent ends at a negative position.
		int newLocX = oldLoc.x + p.x - mouseDownPos.x;
		int newLocY = oldLoc.y + p.y - mouseDownPos.y;

		if (newLocX < 0) {
			newLocX = 0;
		}
		;
		if (newLocY < 0) {
			newLocY = 0;
		}
		;
		if (newLocX + getSize().width > this.getParent().getSize().width) {
			newLocX = this.getParent().getSize().width - this.getSize().width;
		}
		;
		if (newLocY + getSize().height > this.getParent().getSize().height) {
			newLocY = this.getParent().getSize().height - this.getSize().height;
		}
		;
		if (newLocX != oldLoc.x || newLocY != oldLoc.y)
			this.setLocation(newLocX, newLocY);
		this.repaintContext();
	}

	/**
	 * Revalidates and repaints the whole content pane of the enclosing root pane, since moving or
	 * resizing this window changes what is visible around it.
	 */
	public void repaintContext() {
		this.getRootPane().getContentPane().validate();
		this.getRootPane().getContentPane().repaint();
	}

	/**
	 * 
	 * @param layout
	 */
	public void setInnerLayout(LayoutManager layout) {
		this.innerPanel.setLayout(layout);
	}

	/**
	 * 
	 * @param normHeight
	 * @param normWidth
	 */
	public void setLeasedLayout(int normHeight, int normWidth) {
		// Replaces any existing layouter together with its leases; the area size is copied from
		// the inner panel's current size.
		this.leaseLayouter = new LeaseLayouter(normHeight, normWidth);
		this.leaseLayouter.setHeight(innerPanel.getHeight());
		this.leaseLayouter.setWidth(innerPanel.getWidth());
	}

	/**
	 * 
	 * @param comp
	 */
	public void remove(Component comp) {
		// Goes through innerPanel, whose XJPanel.remove also frees the child's lease.
		this.innerPanel.remove(comp);
	}

	/**
	 * 
	 * @param comp
	 */
	public Component add(Component comp) {
		// Only PalWindow children get a lease; the position is set before the child is added to
		// the inner panel.
		if (leaseLayouter != null && comp instanceof PalWindow) {
			comp.setLocation(leaseLayouter.getLease(comp));
		}
		this.innerPanel.add(comp);
		this.innerPanel.repaint();
		return comp;
	}

	/**
	 * Inner panel that gives a child's lease back when the child is removed.
	 */
	protected class XJPanel extends JPanel {

		public void remove(Component comp) {
			// The lease is released before the Swing removal.
			if (leaseLayouter != null) {
				leaseLayouter.remove(comp);
			}
			super.remove(comp);
		}

	}

	/**
	 * Hands out positions for child windows, reusing released ones.
	 */
	protected class LeaseLayouter {

		private int normWidth;

		private int normHeight;

		/**
		 * Area that reused leases must fit in; -1 initially and after reset, 0 right after
		 * construction.
		 */
		private int height = -1;

		private int width = -1;

		/**
		 * Next fresh position; only newY advances, by normHeight, so fresh leases form one column
		 * at x 0.
		 */
		private int newX = 0, newY = 0;

		/**
		 * Positions released by remove, reused last-in first-out.
		 */
		private Stack availableLeases;

		/**
		 * Maps a component to its lease; only freshly created leases are recorded here.
		 */
		private HashMap leaseMap;

		public LeaseLayouter(int normHeight, int normWidth) {
			super();
			this.normHeight = normHeight;
			this.normWidth = normWidth;
			this.availableLeases = new Stack();
			this.leaseMap = new HashMap();
		}

		/**
		 * 
		 * @param component
		 */
		public void remove(Object component) {
			// Unknown components are ignored, so removing the same component twice frees its
			// position only once.
			if (this.leaseMap.containsKey(component)) {
				// put this lease back in use
				availableLeases.push(leaseMap.get(component));
				leaseMap.remove(component);
			}
		}

		/**
		 * Prefers the most recently released position; one whose x exceeds width - normWidth or
		 * whose y exceeds height - normHeight is discarded, and the next one is tried. When none
		 * is left, a fresh point (0, newY) is made and newY grows by normHeight; with normHeight
		 * 30 fresh leases are (0,0), (0,30), (0,60).
		 */
		public Point getLease(Object object) {
			if (availableLeases.size() > 0) {
				Point tmpLease = (Point) availableLeases.pop();
				if (tmpLease.getX() > width - normWidth
						|| tmpLease.getY() > height - normHeight) {
					return getLease(object);
				} else {
					return tmpLease;
				}
			} else {
				Point tmpLease = new Point(newX, newY);
				newY += normHeight;
				leaseMap.put(object, tmpLease);
				return tmpLease;
			}
		}

		/**
		 * Forgets all leases and the area size, so the next fresh lease starts again at (0, 0).
		 */
		public void reset() {
			this.leaseMap.clear();
			this.availableLeases.clear();
			height = -1;
			width = -1;
			newX = 0;
			newY = 0;
		}

		/**
		 * 
		 * @param height
		 */
		public void setHeight(int height) {
			this.height = height;
		}

		/**
		 * 
		 * @param width
		 */
		public void setWidth(int width) {
			this.width = width;
		}
	}
	
	
}
