package ist.palcom.visualization.engines;

import ist.palcom.hgraph.IHgraphNode;

/**
 * The view of an hgraph proxy node. A proxy calls preInit with itself before it stores the
 * widget, and postInit after.
 */
public interface Widget
{
	public void preInit(IHgraphNode node);

	public void postInit();

	public void setVisible(boolean visible);
}
