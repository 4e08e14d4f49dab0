/*
 * Creates and places the Swing widgets for hgraph proxy nodes. linkMirrorNode puts an accomplice
 * window for a mirror node on the shared paint surface, hangs a SwingEngineListener on the node
 * and walks the children it already has through showChildren and showProxy. Children added later
 * come back as cmd_newwidget callbacks at this engine's path, where EngineHandler passes them to
 * showProxy; cmd_killwidget detaches a component from its parent. The browser fields are filled by
 * toggleHgraphBrowserOn and cleared by toggleHgraphBrowserOff, and showProxy drops PalNode widgets
 * while the browser panel is missing. The paint-surface context is made lazily by getContext.
 */
package ist.palcom.visualization.engines.swing;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Signature;
import ist.palcom.hgraph.Value;
import ist.palcom.visualization.engines.IVisualizationEngine;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.widgets.custom.PalAccompliceWindow;
import ist.palcom.visualization.engines.swing.widgets.custom.PalAssemblyWindow;
import ist.palcom.visualization.engines.swing.widgets.custom.PalConnection;
import ist.palcom.visualization.engines.swing.widgets.custom.PalDeviceWindow;
import ist.palcom.visualization.engines.swing.widgets.custom.PalNode;
import ist.palcom.visualization.engines.swing.widgets.custom.PalServiceWindow;
import ist.palcom.visualization.engines.swing.widgets.custom.PalWindow;
import ist.palcom.visualization.hgraphproxy.AssemblyWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ConnectionHgraphProxy;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.HgraphProxy;
import ist.palcom.visualization.hgraphproxy.NodeHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ServiceWindowHgraphProxy;
import ist.palcom.visualization.manager.MirrorNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Swing engine: each linked mirror node is an accomplice window on the paint surface of one
 * frame, holding a device window per device with its service windows, and connections are lines
 * over them. The hgraph browser is a frame of its own, opened beside the window clicked.
 */
public class SwingVisualizationEngine extends HgraphNode implements IVisualizationEngine
{
	/**
	 * Shared by the widgets; PalAccompliceWindow, for one, draws its title in
	 * defaultLargeBoldFont.
	 */
	public static Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
	public static Font defaultBoldFont = new Font("SansSerif", Font.BOLD, 11);
	public static Font defaultItalicsFont = new Font("SansSerif", Font.ITALIC, 11);
	public static Font defaultLargeBoldFont = new Font("SansSerif", Font.BOLD, 13);
	public static Font defaultSmallFont = new Font("SansSerif", Font.PLAIN, 9);
	public static Font defaultReallySmallFont = new Font("SansSerif", Font.PLAIN, 8);
	public static Font defaultExtremlySmallFont = new Font("SansSerif", Font.PLAIN, 7);
	public static Font defaultRidiculouslySmallFont = new Font("SansSerif", Font.PLAIN, 5);

	/**
	 * Null until getContext first needs it.
	 */
	private SwingContextRepresentation context;

	/**
	 * Maps each linked MirrorNode to its PalAccompliceWindow. showProxy looks up a proxy's parent
	 * here, so only direct children of a mirror node are added to a window by this engine, and the
	 * map's size sets the cascade offset in linkMirrorNode.
	 */
	private HashMap mirrorWindows = new HashMap();

	/**
	 * browserFrame, browserPanel and browserRoot are null while the browser is closed;
	 * toggleHgraphBrowserOn sets all three and toggleHgraphBrowserOff clears them.
	 */
	private JFrame browserFrame;
	private JPanel browserPanel;
	private JLabel liveLabel;
	private NodeHgraphProxy browserRoot;

	public SwingVisualizationEngine()
	{
		super("swing visualization engine");
		// EngineHandler takes the cmd_newwidget and cmd_killwidget callbacks that
		// SwingEngineListeners send to this engine's path.
		getFuncFunc().addHandler(new EngineHandler(), null);
	}

	/**
	 * The frame is opened when there is first something to show in it.
	 */
	private synchronized SwingContextRepresentation getContext()
	{
		// Synchronized, so two first calls in different threads still create a single context.
		if(context == null)
			context = new SwingContextRepresentation("Visualization", new PaintSurface());
		return context;
	}

	/**
	 * Matches the exact runtime class name, so a subclass of any listed proxy, or any other name,
	 * gets null; showProxy treats null as "no widget".
	 */
	public Widget newWidget(String proxyClassName)
	{
		if(proxyClassName.equals(DeviceWindowHgraphProxy.class.getName()))
			return new PalDeviceWindow();
		if(proxyClassName.equals(ServiceWindowHgraphProxy.class.getName()))
			return new PalServiceWindow();
		if(proxyClassName.equals(AssemblyWindowHgraphProxy.class.getName()))
			return new PalAssemblyWindow();
		if(proxyClassName.equals(ConnectionHgraphProxy.class.getName()))
			return new PalConnection();
		if(proxyClassName.equals(NodeHgraphProxy.class.getName()))
			return new PalNode();
		if(proxyClassName.equals(MirrorNode.class.getName()))
			return new PalAccompliceWindow();
		return null;
	}

	public void linkMirrorNode(MirrorNode node)
	{
		// The node must be exactly a MirrorNode for newWidget to return a window here.
		PalAccompliceWindow w = (PalAccompliceWindow) newWidget(node.getClass().getName());
		// The window is put in the map before showChildren runs, because showProxy finds a child's
		// window by looking up its parent here.
		mirrorWindows.put(node, w);
		// Children added to the node later reach showProxy through this listener's cmd_newwidget
		// callback.
		node.getFuncFunc().addListener(new SwingEngineListener(getPath()), null);
		PaintSurface surface = getContext().getPaintSurface();
		// n is 0 for the first window. The second window, with n = 1, sits at (30, 30); every
		// window is 40 px narrower and shorter than the surface.
		int n = mirrorWindows.size() - 1;
		w.setBounds(10 + 20 * n, 10 + 20 * n, surface.getWidth() - 40, surface.getHeight() - 40);
		surface.add(w);
		w.preInit(node);
		w.postInit();
		showChildren(node);
	}

	/**
	 * Gives a proxy its widget, placed in the widget of its parent, and does the same for its
	 * children. Nodes that are not proxies, such as service descriptions, get none.
	 */
	private void showProxy(IHgraphNode node)
	{
		// A non-proxy is skipped together with its whole subtree, since showChildren is not
		// reached.
		if(!(node instanceof HgraphProxy))
			return;
		HgraphProxy proxy = (HgraphProxy) node;
		Widget w = newWidget(proxy.getClass().getName());
		// With no widget, the proxy gets no listener and its children are not shown.
		if(w == null)
			return;
		proxy.getFuncFunc().addListener(new SwingEngineListener(getPath()), null);
		// Index 0 is the top of the Swing z-order, so connection lines paint over the windows.
		if(w instanceof PalConnection)
		{
			((PalConnection) w).setMainContext(getContext());
			getContext().getPaintSurface().add((Component) w, 0);
		}
		else if(w instanceof PalNode)
		{
			// With the browser closed, the node widget is dropped before setWidget and before its
			// children are visited; the listener added above stays.
			if(browserPanel == null)
				return;
			((Component) w).setBounds(0, 0, browserPanel.getWidth(), browserPanel.getHeight());
			browserPanel.add((Component) w);
		}
		else if(mirrorWindows.containsKey(proxy.getNodeParent()))
		{
			((PalWindow) mirrorWindows.get(proxy.getNodeParent())).add((Component) w);
		}
		// A proxy whose parent is not a linked mirror node still gets its widget here, but this
		// engine adds it to no container.
		proxy.setWidget(w, getPath());
		// Only the exact string "true" shows the widget; null or any other value hides it.
		if(proxy instanceof NodeHgraphProxy)
			w.setVisible("true".equals(((NodeHgraphProxy) proxy).getVisible()));
		// Depth first: the parent is placed before its children, so their lookups and placement
		// see it.
		showChildren(proxy);
		// Runs again for every proxy in the subtree, since showProxy recurses.
		getContext().getContentPane().validate();
		getContext().getContentPane().repaint();
	}

	private void showChildren(IHgraphNode node)
	{
		Iterator iter = node.getChildIterator();
		while(iter.hasNext())
			showProxy((IHgraphNode) iter.next());
	}

	/**
	 * A null widget, or one with no parent, is left as it is.
	 */
	private void killWidget(Component widget)
	{
		if(widget != null && widget.getParent() != null)
		{
			java.awt.Container parent = widget.getParent();
			parent.remove(widget);
			// Repainting the parent clears the area the widget covered.
			parent.repaint();
		}
	}

	/**
	 * Centres the browser root horizontally, 20 px from the top. For example, a 600-px panel and a
	 * 100-px node give x = 600/2 - 100/2 = 250.
	 */
	public void forceUpdatePosition()
	{
		if(browserRoot != null)
		{
			Point p = new Point(browserPanel.getWidth() / 2 - browserRoot.getNodeWidth() / 2, 20);
			browserRoot.setLocalPosition(p, p, getPath());
			browserPanel.repaint();
		}
	}

	/**
	 * Any browser already open is closed first; the new frame opens offset px to the right of (x,
	 * y).
	 */
	public void toggleHgraphBrowserOn(NodeHgraphProxy root, int x, int y, int offset)
	{
		toggleHgraphBrowserOff();
		browserRoot = root;
		browserFrame = new JFrame("Hgraph browser: " + root.getNodeName());
		browserPanel = new JPanel(null);
		browserPanel.setBackground(ist.palcom.visualization.engines.swing.utils.SwingColorScheme.getColor(0));
		browserPanel.setPreferredSize(new Dimension(600, 400));
		// The nodes cover the whole panel and draw themselves at their positions; the first that
		// takes a click keeps it.
		browserPanel.addMouseListener(new MouseAdapter() {
			// Tries the components in container order; the first visible PalNode whose
			// mouseClicked returns true ends the loop.
			public void mouseClicked(MouseEvent e)
			{
				Component[] comps = browserPanel.getComponents();
				for(int i = 0; i < comps.length; i++)
				{
					if(comps[i].isVisible() && comps[i] instanceof PalNode && ((PalNode) comps[i]).mouseClicked(e))
						break;
				}
			}
		});
		liveLabel = new JLabel(" ");
		browserFrame.getContentPane().add(browserPanel, BorderLayout.CENTER);
		browserFrame.getContentPane().add(liveLabel, BorderLayout.SOUTH);
		browserFrame.pack();
		browserFrame.setLocation(x + offset, y);
		browserFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				// Closing is announced as cmd_togglehgraphoff on the engine's own node instead of
				// closing the browser directly here.
				getFuncFunc().trigger("cmd_togglehgraphoff", new Value("", null), null);
			}
		});
		browserFrame.setVisible(true);
		// The root must already have its widget, or this cast and setBounds fail.
		Component w = (Component) root.getWidget();
		w.setBounds(0, 0, browserPanel.getWidth(), browserPanel.getHeight());
		browserPanel.add(w);
		root.setVisible(true);
		// Runs after setVisible and pack, so the panel width used for centring is set.
		forceUpdatePosition();
	}

	/**
	 * With nothing open, this only clears fields that are already null.
	 */
	public void toggleHgraphBrowserOff()
	{
		if(browserFrame != null)
			browserFrame.dispose();
		browserFrame = null;
		browserPanel = null;
		browserRoot = null;
	}

	public void toggleLiveViewOn(String path)
	{
		if(liveLabel != null)
			liveLabel.setText("Live view: " + path);
	}

	/**
	 * Example: a node named temp with values v1 and v2 gives "Live view: temp  v1  v2", each value
	 * through its toString.
	 */
	public void gotLive(IHgraphNode node)
	{
		if(liveLabel == null)
			return;
		String text = "Live view: " + node.getNodeName();
		Iterator iter = node.getValueFunc().valueIterator();
		while(iter.hasNext())
			text += "  " + iter.next();
		liveLabel.setText(text);
	}

	/**
	 * Takes the new children and removed widgets that SwingEngineListeners report.
	 */
	private class EngineHandler extends AbstractHandler
	{
		/**
		 * The argument types are "IHgraphNode" for cmd_newwidget and "Widget" for cmd_killwidget.
		 */
		private Signature[] signatures = new Signature[] {
			new Signature(new String[]{"IHgraphNode"}, SwingEngineListener.CMD_NEWWIDGET, ""),
			new Signature(new String[]{"Widget"}, SwingEngineListener.CMD_KILLWIDGET, "")
		};

		EngineHandler()
		{
			super("Swing Engine Handler", "Creates and removes the widgets of proxy nodes");
		}

		public Signature[] getSignatures()
		{
			return signatures;
		}

		/**
		 * The event's Value must wrap an IHgraphNode for cmd_newwidget and a Component for
		 * cmd_killwidget, or the casts fail.
		 */
		public void handle(HgraphEvent event)
		{
			if(event.getCommand().equals(SwingEngineListener.CMD_NEWWIDGET))
			{
				super.handle(event);
				showProxy((IHgraphNode) event.getValue().getValue());
			}
			else if(event.getCommand().equals(SwingEngineListener.CMD_KILLWIDGET))
			{
				super.handle(event);
				killWidget((Component) event.getValue().getValue());
			}
		}
	}
}
