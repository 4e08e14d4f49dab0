package ist.palcom.visualization.engines;

import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.visualization.hgraphproxy.NodeHgraphProxy;
import ist.palcom.visualization.manager.MirrorNode;

/**
 * Renders the visualization tree of a VisualizationManager: the mirrored nodes of accomplice
 * services and the hgraph browser.
 */
public interface IVisualizationEngine extends IHgraphNode
{
	/** Lays out the hgraph browser nodes again and repaints them. */
	public void forceUpdatePosition();

	public void toggleHgraphBrowserOff();

	/**
	 * Shows the hgraph browser with the given root, beside the screen position x,y of the window
	 * that asked for it, offset pixels to the right.
	 */
	public void toggleHgraphBrowserOn(NodeHgraphProxy root, int x, int y, int offset);

	public void toggleLiveViewOn(String path);

	/** Creates the widget for a proxy of the given class, or null for an unknown class. */
	public Widget newWidget(String proxyClassName);

	public void gotLive(IHgraphNode node);

	/** Shows a mirror node and, from then on, every proxy added below it. */
	public void linkMirrorNode(MirrorNode node);
}
