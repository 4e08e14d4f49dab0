/*
 * Answers four print commands for one HgraphNode by sending one of the node's four XML renderings
 * back to the requester. Each command takes no argument and returns a string; the reply goes
 * through the node's generic invokator to the event's from-path, wrapped in a Value tagged with
 * the command name.
 */
package ist.palcom.hgraph;

public class PrintHandler extends AbstractHandler
{
	public static final String CMD_PRINT = "cmd_print";
	public static final String CMD_PRINT_FULL = "cmd_print_full";
	public static final String CMD_PRINT_RECURSIVELY = "cmd_print_recursively";
	public static final String CMD_PRINT_FULL_RECURSIVELY = "cmd_print_full_recursively";
	private static final String description = "Handles commands for returning textual representations of the associated node";
	private static final String name = "Print Handler";
	
	private Signature[] handlerSignatures;
	private HgraphNode node;
	
	
	public PrintHandler(HgraphNode node)
	{
		super(name, description);
		
		this.node = node;
		this.handlerSignatures = new Signature[4];
		this.handlerSignatures[0] = new Signature(new String[]{}, CMD_PRINT, "string");
		this.handlerSignatures[1] = new Signature(new String[]{}, CMD_PRINT_FULL, "string");
		this.handlerSignatures[2] = new Signature(new String[]{}, CMD_PRINT_FULL_RECURSIVELY, "string");
		this.handlerSignatures[3] = new Signature(new String[]{}, CMD_PRINT_RECURSIVELY, "string");
	}
	
	
	public Signature[] getSignatures()
	{
		return this.handlerSignatures;
	}
	
	
	/**
	 * Commands are matched by exact string equality, so at most one rendering is produced per
	 * event.
	 */
	public void handle(HgraphEvent event)
	{
		// Every branch also requires a return command; a print request without one matches no
		// branch, so neither the base handler nor the node is called.
		if(event.getCommand().equals(CMD_PRINT) && event.getReturnCommand() != null)
		{
			super.handle(event);
			
			// What each of toXML, toXMLFull and the two recursive variants includes is decided by
			// the node, not by this handler.
			String tmp = node.toXML();
			
			node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_PRINT, tmp));
		}
		else
		if(event.getCommand().equals(CMD_PRINT_FULL) && event.getReturnCommand() != null)
		{
			super.handle(event);
			
			String tmp = node.toXMLFull();
			
			node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_PRINT_FULL, tmp));
		}
		else
		if(event.getCommand().equals(CMD_PRINT_RECURSIVELY) && event.getReturnCommand() != null)
		{
			super.handle(event);
			
			String tmp = node.toXMLRecursively();
			
			node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_PRINT_RECURSIVELY, tmp));
		}
		else
		if(event.getCommand().equals(CMD_PRINT_FULL_RECURSIVELY) && event.getReturnCommand() != null)
		{
			super.handle(event);
			
			String tmp = node.toXMLFullRecursively();
			
			// The full-recursive result is tagged with its own command name, so a receiver
			// can tell it apart from the recursive result by tag.
			node.getFuncFunc().getGenericInvokator().invoke(event.getReturnCommand(), event.getFromPath(), new Value(CMD_PRINT_FULL_RECURSIVELY, tmp));
		}
	}
}
