/*
 * Serves value commands for one graph node. The constructor advertises four command signatures,
 * and handle matches an event's command, applies it to the node's value store, and may send the
 * result back through the node's generic invokator to the event's source path. Events with an
 * unmatched command or no value are ignored and never reach the superclass handler.
 */
package ist.palcom.hgraph;

/**
 * For the time being it's primary purpose is to handle generic events related to
 * the value of the related node. Updating or providing the value of the node.
 */

public class ValueHandler extends AbstractHandler
{	
	public final static String CMD_ADDVALUE = "cmd_addvalue";
	
	public final static String CMD_REMOVEVALUE = "cmd_removevalue";
	
	public final static String CMD_SETVALUE = "cmd_setvalue";
	
	public final static String CMD_GETVALUE = "cmd_getvalue";
	
	private final static String name = "Value Handler";
		
	private final static String description = "Handles events related to the values of the related node";
	
	private Signature[] handlerSignatures;
	
	private HgraphNode node;
	
	public ValueHandler(HgraphNode node)
	{
		super(name,description);
		this.node=node;
		handlerSignatures = new Signature[4];
		handlerSignatures[0] = new Signature(new String[]{"Value"}, CMD_ADDVALUE, "int");
		handlerSignatures[1] = new Signature(new String[]{"String"}, CMD_GETVALUE, "Value");
		handlerSignatures[2] = new Signature(new String[]{"String"}, CMD_REMOVEVALUE, "int");
		handlerSignatures[3] = new Signature(new String[]{"String","Value"}, CMD_SETVALUE, "int");
	}
		
	public Signature[] getSignatures()
	{
		return this.handlerSignatures;
	}
	
	public void handle(HgraphEvent event)
	{
		if(event.getCommand().equals(CMD_ADDVALUE) && event.getValue()!=null) 
		{
			super.handle(event);
			// The store's int result is replied under the name CMD_ADDVALUE, and only when the
			// event names a return command.
			int tmp = this.node.getValueFunc().addValue(event.getValue(),event.getFromPath());
			
			if(event.getReturnCommand()!=null) 
				this.node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_ADDVALUE,new Integer(tmp)));
		}
		else if(event.getCommand().equals(CMD_REMOVEVALUE) && event.getValue()!=null) 
		{
			super.handle(event);
			// The event value's payload serves as the key and must be a String, or the cast
			// throws; the reply is named by that key.
			int tmp = this.node.getValueFunc().removeValue((String)event.getValue().getValue(),event.getFromPath());
			if(event.getReturnCommand()!=null) this.node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value((String)event.getValue().getValue(),new Integer(tmp)));
		}
		else if(event.getCommand().equals(CMD_SETVALUE) && event.getValue()!=null) 
		{
			super.handle(event);
			// The event value's name is the key and its payload the new content.
			int tmp = this.node.getValueFunc().setValue(event.getValue().getName(),event.getValue().getValue(),event.getFromPath());
			if(event.getReturnCommand()!=null) this.node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_SETVALUE,new Integer(tmp)));
		}
		else if(event.getCommand().equals(CMD_GETVALUE) && event.getReturnCommand()!=null && event.getValue()!=null) 
		{
			super.handle(event);
			Object tmp =this.node.getValueFunc().getValue((String)event.getValue().getValue());
			this.node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value((String)event.getValue().getValue(), tmp));			
		}	
	}
}
