package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.widgets.custom.PalNode;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Hgraph proxy for a node drawn in a tree layout. Keeps the node's size,
 * separation, position and the width of its subgraph as values.
 */
public class NodeHgraphProxy extends HgraphNode implements HgraphProxy {
	/**
	 * Value keys; all sizes are in pixels, stored as Integer.
	 */
	public static final String VAL_LOCAL_POSITION = "Node's local position";
	public static final String VAL_SUBGRAPH_WIDTH = "Width of node's subgraph";
	public static final String VAL_NODE_WIDTH = "Width of node";
	public static final String VAL_NODE_HEIGHT = "Height of node";
	public static final String VAL_NODE_SEPX = "Horisontal separation between nodes";
	public static final String VAL_NODE_SEPY = "Vertical separation between nodes";
	public static final String VAL_PPATH = "ppath";
	public static final String VAL_PARENTNODE_POS = "Position of the node's parent" ;
	public static final String VAL_VISIBLE = "Is it visible on the screen";

	/**
	 * Default constructor, sets up the default sizes and handlers.
	 */
	public NodeHgraphProxy() {
		// Only this constructor sets the layout defaults and adds the fill handler; a proxy made
		// with a name has neither, so its size getters throw.
		super();
		getFuncFunc().addHandler(new HgraphProxyHandler(this) , null);

		// Defaults: node 50x40, horizontal gap 10, vertical step 90. The subgraph width starts
		// equal to the node width, meaning a node with no children shown.
		getValueFunc().setValue(VAL_NODE_WIDTH, Integer.valueOf(50), null);
		getValueFunc().setValue(VAL_SUBGRAPH_WIDTH, Integer.valueOf(50), null);
		getValueFunc().setValue(VAL_NODE_HEIGHT, Integer.valueOf(40), null);
		getValueFunc().setValue(VAL_NODE_SEPX, Integer.valueOf(10), null);
		getValueFunc().setValue(VAL_NODE_SEPY, Integer.valueOf(90), null);
		getValueFunc().setValue(VAL_PPATH, "", null);
		getValueFunc().setValue(HgraphProxy.VAL_WIDGET, null, null);
		getValueFunc().setValue(VAL_VISIBLE, false , null);
		
		
		// The fill handler is added after the values, so a fill event finds the defaults already
		// in place.
		getFuncFunc().addHandler(new NodeHgraphProxyHandler(this), null);
	}

	/**
	 * Create a new HgraphProxy node with the name <code>nodeName</code>
	 * @param nodeName the name of the node
	 */
	public NodeHgraphProxy(String nodeName) {
		super(nodeName);
		getFuncFunc().addHandler(new HgraphProxyHandler(this) , null);
	}

	
	public Widget getWidget() {
		return (Widget) getValueFunc().getValue(HgraphProxy.VAL_WIDGET).getValue();
	}	

	public void setPPath(String ppath, Path callerPath) {
		getValueFunc().setValue(VAL_PPATH, ppath, callerPath);
	}
	
	public String getPPath() {
		return (String) getValueFunc().getValue(VAL_PPATH).getValue();
	}
	
	/**
	 * Recursively kills all children that belong to this node
	 */
	
	public void killChildren() {
		ArrayList deadMeat = new ArrayList();
		for(Iterator iter = getChildIterator(); iter.hasNext();){
			NodeHgraphProxy child = (NodeHgraphProxy) iter.next();
			child.killChildren();

			// Asks another handler, through "cmd_killwidget", to dispose of the child's widget;
			// the child node is removed afterwards.
			getFuncFunc().trigger("cmd_killwidget", new Value("", child.getWidget()), null);
			deadMeat.add(child);
		}

		for(Iterator iter = deadMeat.iterator(); iter.hasNext();){
			NodeHgraphProxy dead = (NodeHgraphProxy) iter.next();
			System.out.println(removeNodeChild(dead.getNodeName(), null));
			System.out.println("NO: "+getNumberOfChildren());
		}
	}

	/**
	 * Collapses the subtree and shrinks this node's subgraph width back to its own node width,
	 * passing the change up to the ancestors.
	 */
	public void foldChildren() {
		//	hide all children and remove their subgraphs
		for(Iterator iter = getChildIterator(); iter.hasNext();){
			NodeHgraphProxy child = (NodeHgraphProxy) iter.next();
			if(child.getWidget() != null)
				((PalNode)child.getWidget()).setIsUnFolded(false);
			child.setVisible(false);
			// Each child's subgraph width goes back to the node width, the value setLocalPosition
			// takes to mean a childless node.
			child.getValueFunc().setValue(VAL_SUBGRAPH_WIDTH, Integer.valueOf(getNodeWidth()), null);
			child.killChildren();
		}
		// The change is negative: a width of 170 with node width 50 gives -120, leaving 50.
		updateSubgraphWidth(-1*getSubgraphWidth()+getNodeWidth());
	}

	/**
	 * The subgraph grows by the children laid side by side. For example, 3 children with width 50
	 * and gap 10 add 3*50+2*10=170. With no children it stays.
	 */
	public void unfoldChildren() {
		//	Adjust the size
		if (getNumberOfChildren() > 0)
			updateSubgraphWidth(getNumberOfChildren()*getNodeWidth()+(getNumberOfChildren()-1)*getNodeSepX()
		);
		//	for all children:
		for(Iterator iter = getChildIterator(); iter.hasNext();){
			NodeHgraphProxy child = (NodeHgraphProxy) iter.next();
			child.setVisible(true);
			
			////////////////////////////////////////////////////////////
			//	This part happens asynchonously and might cause a   //
			///	 null exception later																		//
			//////////////////////////////////////////////////////////

			//	get the node. The get function will get all children
			//	as well.  Create new nodes for all the children and
			//	set them to be invisible!!!
			getFuncFunc().trigger("cmd_relaygetnode", new Value("", child.getPPath()), null);

		}
	}

	/**
	 * Returns "true" or "false" as text, or null if the value is unset.
	 */
	public String getVisible(){
		Object visible = getValueFunc().getValue(VAL_VISIBLE).getValue();
		return visible == null ? null : visible.toString();
	}

	/**
	 * Stores the flag even before any widget exists, so a widget set later can read it.
	 */
	public void setVisible(boolean bool){
		getValueFunc().setValue(VAL_VISIBLE, bool , null);
		if(getWidget() != null)
			getWidget().setVisible(bool);
	}


	/**
	 * Override if needed
	 */
	public int getSubgraphWidth() {
		return(((Integer) getValueFunc().getValue(VAL_SUBGRAPH_WIDTH).getValue()).intValue());	
	}

	public int getNodeHeight() {
		return(((Integer) getValueFunc().getValue(VAL_NODE_HEIGHT).getValue()).intValue());	
	}

	/**
	 * Override if needed
	 */
	public int getNodeWidth() {
		return(((Integer) getValueFunc().getValue(VAL_NODE_WIDTH).getValue()).intValue());
	}

	public Point getParentPos(){
		return(((Point) getValueFunc().getValue(VAL_PARENTNODE_POS).getValue()));
	}
	
	public Point getLocalPos(){
		return(((Point) getValueFunc().getValue(VAL_LOCAL_POSITION).getValue()));
	}

	public int getNodeSepX() {
		return(((Integer) getValueFunc().getValue(VAL_NODE_SEPX).getValue()).intValue());
	}

	public int getNodeSepY() {
		return(((Integer) getValueFunc().getValue(VAL_NODE_SEPY).getValue()).intValue());
	}

	/**
	 * Despite its name, the argument is a change added to the current width, not a new width. The
	 * same change is applied to every NodeHgraphProxy ancestor.
	 */
	public void updateSubgraphWidth(int newWidth) {
		int oldWidth = getSubgraphWidth();
		getValueFunc().setValue(VAL_SUBGRAPH_WIDTH, Integer.valueOf(oldWidth+newWidth), null);
		if (getNodeParent() instanceof NodeHgraphProxy)
			((NodeHgraphProxy) getNodeParent()).updateSubgraphWidth(newWidth);
	}

	/**
	 * Both positions are stored before the children are placed, because each child is given this
	 * node's local position as its parent position.
	 */
	public void setLocalPosition(Point localPos, Point parentPos, Path callerPath) {
		getValueFunc().setValue(VAL_PARENTNODE_POS, parentPos, callerPath);
		getValueFunc().setValue(VAL_LOCAL_POSITION, localPos, callerPath);

		// First slot's left edge: x + node width - subgraph/2. For example, x=100, node 50,
		// subgraph 170 gives 65.
		int offsetX = (int) localPos.getX()+getNodeWidth()-getSubgraphWidth()/2;

		for(Iterator iter = getChildIterator(); iter.hasNext();){
			NodeHgraphProxy child = (NodeHgraphProxy) iter.next();
			// A child shown without children sits at the slot's left edge; a child with a wider
			// subgraph is centred on half its subgraph width.
			if(child.getSubgraphWidth() == getNodeWidth())
				child.setLocalPosition(new Point(offsetX, (int) localPos.getY()+getNodeSepY()), localPos, callerPath);
			else
				child.setLocalPosition(new Point(offsetX+child.getSubgraphWidth()/2, (int) localPos.getY()+getNodeSepY()), localPos, callerPath);
			// Next slot starts after this child's subgraph plus the horizontal gap.
			offsetX += child.getSubgraphWidth()+getNodeSepX();
		}
	}

	/**
	 * preInit runs before the widget is stored and postInit after. A null widget throws.
	 */
	public void setWidget(Widget widget, Path callerPath) {
		widget.preInit(this);
		getValueFunc().setValue(HgraphProxy.VAL_WIDGET, widget, callerPath);
		widget.postInit();
	}

}
