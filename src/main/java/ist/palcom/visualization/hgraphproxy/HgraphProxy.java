package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.visualization.engines.Widget;

/**
 * The hgraphproxy interface provides means to access a user interface that represents a node in an hgraph.
 * <p>
 * The actual <code>view</code> is set as a value and accessed by <code>getWidget()</code> <code>setWidget()</code>
 */
public interface HgraphProxy extends IHgraphNode  {
	/**
	 * Value key under which each proxy stores its widget.
	 */
	public static final String VAL_WIDGET = "GUI Widget";
	
	/**
	 * Returns null when the widget value has been stored as null.
	 */
	public Widget getWidget();
	/**
	 * callerPath is passed through to the stored value change; constructors pass null.
	 */
	public void setWidget(Widget widget, Path callerPath); 
	
}
