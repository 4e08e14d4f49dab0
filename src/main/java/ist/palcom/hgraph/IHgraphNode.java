/*
 * Contract for a node in a named tree: each node has a name, a parent, children looked up by name,
 * and a Path from the root. Mutators take the caller's Path and return int status codes such as
 * those declared here. Sibling references, stored values and function handling are reached through
 * helper objects each node returns, and a node can render itself as XML, alone or with its
 * subtree.
 */
package ist.palcom.hgraph;

import java.util.Iterator;

public interface IHgraphNode
{
	/**
	 * STATUS_OK is zero, every failure code below it is positive, and ERROR alone is negative.
	 */
	public static final int ERROR = -1;

	public static final int STATUS_OK = 0;

	public static final int CHILD_NAME_CLASH = 1;

	public static final int NODE_NOT_CHILD = 3;

	public static final int CIRCULARITY_CLASH = 4;

	public static final int VALUE_NOT_PRESENT = 5;
	public static final int VALUE_ALREADY_EXISTS = 6;

	public static final int SIBLING_NONEXISTENT = 7;
	public static final int SIBLING_ALREADY_EXISTS = 8;
	
	public static final int SIBLING_REFERENCE_ALREADY_EXISTS = 9;
	public static final int SIBLING_REFERENCE_NONEXISTENT = 10;
	
	public static final int COMMAND_OR_NODE_MISSING = 11;

	public static final int PATH_MISSING = 12;

	public static final int LISTENER_MISSING = 13;
	
	public static final int HANDLER_MISSING = 14;
	public static final int INVOKATOR_MISSING = 15;


	public String getNodeName();

	public int setNodeName(String name, Path callerPath);

	public Path getPath();
	
	public void updatePath();

	public IHgraphNode getNodeParent();

	public int setNodeParent(IHgraphNode parent, Path callerPath);

	public Iterator getChildIterator();

	public int addNodeChild(IHgraphNode child, Path callerPath);

	public int removeNodeChild(String name, Path callerPath);

	public boolean hasChildNamed(String name);

	// misc.
	public boolean isAncestorOf(IHgraphNode node);

	public SiblingFunc getSiblingFunc();
	
	public ValueFunc getValueFunc();
	
	public FuncFunc getFuncFunc();


	// xml output
	public String toXML();
	
	public String toXMLFull();
	
	public String toXMLRecursively();
	
	public String toXMLFullRecursively();
}
