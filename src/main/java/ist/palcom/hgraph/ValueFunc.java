/*
 * Stores a node's named Values in a map keyed by Value name, and after each change fires a command
 * through the node's FuncFunc with the affected Value and the caller's path.
 */
package ist.palcom.hgraph;

import ist.palcom.base.HashMap;

import java.util.Iterator;

public class ValueFunc
{
	private IHgraphNode node;
	private HashMap values;


	public ValueFunc(IHgraphNode node)
	{
		this.node = node;
		values = new HashMap();
	}


	/**
	 * The first Value under a name stays; a second add returns VALUE_ALREADY_EXISTS and fires
	 * nothing.
	 */
	public int addValue(Value value, Path callerPath)
	{
		if(values.containsKey(value.getName()))
			return IHgraphNode.VALUE_ALREADY_EXISTS;

		values.put(value.getName(), value);
		node.getFuncFunc().trigger("cmd_addvalue", value, callerPath);
		return IHgraphNode.STATUS_OK;
	}


	public int removeValue(String name, Path callerPath)
	{
		// this op. can be very risky, as a Null pointer would indicate an
		// ordinary removal while the Value key was not present...
		if(values == null)
			return IHgraphNode.STATUS_OK;

		values.remove(name);
		node.getFuncFunc().trigger("cmd_removevalue", new Value("name", name), callerPath);
		return IHgraphNode.STATUS_OK;
	}


	public int setValue(String name, Object value, Path callerPath)
	{
		if(values == null)
			this.addValue(new Value(name, value), callerPath);

		// Unlike addValue, overwrites any entry and fires cmd_setvalue with a fresh Value holding
		// the same name and object.
		values.put(name, new Value(name, value));
		node.getFuncFunc().trigger("cmd_setvalue",
															new Value(name, value), callerPath);

		return IHgraphNode.STATUS_OK;
	}


	public Value getValue(String name)
	{
		if(values == null)
			return null;

		return (Value) values.get(name);
	}


	public Iterator valueIterator()
	{
		return values.iterator();
	}
}
