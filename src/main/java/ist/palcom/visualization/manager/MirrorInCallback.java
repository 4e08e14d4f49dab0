package ist.palcom.visualization.manager;

import ist.palcom.hgraph.HgraphEvent;

/**
 * Callback used to relay MirrorIn events.
 */
public interface MirrorInCallback
{
	/**
	 * Relays a MirrorIn event, whose value is a node holding the values sender, command, path and
	 * dataXML.
	 */
	public void mirrorIn(HgraphEvent event);
}
