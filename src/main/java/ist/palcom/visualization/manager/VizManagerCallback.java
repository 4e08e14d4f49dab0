package ist.palcom.visualization.manager;

import ist.palcom.hgraph.IHgraphNode;

/**
 * Callback used to relay MirrorOut events.
 */
public interface VizManagerCallback
{
	/**
	 * Relays a MirrorOut event.
	 * @param node The IHgraphNode decriptor of the MirrorOut event.
	 */
	public void mirrorOut(IHgraphNode node);
}
