/*
 * Executes naming and child-management commands on the one HgraphNode it was built for. handle
 * picks a branch by exact command string, passes the event to the base handler, applies the change
 * to the node, and, when the event carries a return command, sends the node's int or boolean
 * result back to the event's from-path through the node's generic invokator, wrapped in a Value.
 * getSignatures advertises the commands with their argument and result type names.
 */
package ist.palcom.hgraph;

public class NodeHandler extends AbstractHandler
{
	public static final String name = "Node Handler";
	public static final String description = "Handles names and children";

	private Signature[] handlerSignatures;


	public static final String CMD_SETNAME = "cmd_setname";
	public static final String CMD_REMOVECHILD = "cmd_removechild";
	public static final String CMD_HASCHILD = "cmd_haschild";
	public static final String CMD_NEWCHILD = "cmd_newchild";
	public static final String CMD_ADDCHILD = "cmd_addchild";
	public static final String CMD_SETPARENT = "cmd_setparent";

	private HgraphNode node;


	public NodeHandler(HgraphNode node)
	{
		super(name, description);

		this.node = node;

		// One signature per command constant; the array is built once, and every getSignatures
		// caller receives this same array.
		handlerSignatures = new Signature[6];
		handlerSignatures[0] = new Signature(new String[]{"string"}, CMD_SETNAME, "int");
		handlerSignatures[1] = new Signature(new String[]{"string"}, CMD_REMOVECHILD, "bolean");
		handlerSignatures[2] = new Signature(new String[]{"string"}, CMD_NEWCHILD, "int");
		handlerSignatures[3] = new Signature(new String[]{"string"}, CMD_HASCHILD, "int");
		handlerSignatures[4] = new Signature(new String[]{"IHgraphNode"}, CMD_SETPARENT, "int");
		handlerSignatures[5] = new Signature(new String[]{"IHgraphNode"}, CMD_ADDCHILD, "int");
	}


	public Signature[] getSignatures()
	{
		return handlerSignatures;
	}


	public void handle(HgraphEvent event)
	{
		// A new child is built from the String payload; a non-String payload matches none of the
		// later branches, so the event is ignored.
		if(event.getCommand().equals(CMD_NEWCHILD) && event.getValue().getValue() instanceof String)
		{
			super.handle(event);

			int tmp = node.addNodeChild(new HgraphNode((String) event.getValue().getValue()), event.getFromPath());

			if(event.getReturnCommand() != null)
				node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_NEWCHILD, new Integer(tmp)));

		}

		else
		if(event.getCommand().equals(CMD_REMOVECHILD))
		{
			super.handle(event);

			int tmp = node.removeNodeChild((String) event.getValue().getValue(), event.getFromPath());

			if(event.getReturnCommand() != null)
				node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_REMOVECHILD, new Integer(tmp)));
		}

		else
		if(event.getCommand().equals(CMD_HASCHILD))
		{
			// Without a return command the answer has nowhere to go, so the whole event is
			// dropped, base handling included.
			if(event.getReturnCommand() != null)
			{
				super.handle(event);

				boolean tmp = node.hasChildNamed((String) event.getValue().getValue());

				node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_HASCHILD, new Boolean(tmp)));
			}
		}

		else
		if(event.getCommand().equals(CMD_SETNAME))
		{
			super.handle(event);

			int tmp = node.setNodeName((String) event.getValue().getValue(), event.getFromPath());

			if(event.getReturnCommand() != null)
				node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_SETNAME, new Integer(tmp)));
		}

		else
		if(event.getCommand().equals(CMD_ADDCHILD))
		{
			super.handle(event);

			// The payload must already be an IHgraphNode; the cast throws ClassCastException
			// otherwise.
			int tmp = node.addNodeChild((IHgraphNode) event.getValue().getValue(), event.getFromPath());

			if(event.getReturnCommand() != null)
				node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_REMOVECHILD, new Integer(tmp)));
		}

		else
		if(event.getCommand().equals(CMD_SETPARENT))
		{
			super.handle(event);
		}
	}
}
