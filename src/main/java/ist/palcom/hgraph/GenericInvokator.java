package ist.palcom.hgraph;

/**
 * GenericInvoaktor is the default invokator for any h-graph node.
 * 
 * It is used to route invocations an to drop them if no one 
 * handle them.
 *
 */
public class GenericInvokator extends AbstractInvokator {
    private static final String name = "Generic Invokator";
    private static final String description = "Generic functional entry point for invoking remote handlers in the h-graph";
    /** Creates a new instance of GenericInvokator */
    public GenericInvokator(IHgraphNode node) {
        super(node, name, description);
    }
    
    /**
     * Creates a new instance of GenericInvokator
     *
     * @param numLogs number of allowed logs
     * @param node attached node
     */
    public GenericInvokator(int numLogs, IHgraphNode node) {
        super(numLogs, node, name, description);
    }

    /**
     * Simple invokation method, it invokes a command over to a given path
     */
    public void invoke(String command,Path path){
    	// Missing return command and value are passed as null.
    	invoke(command,path,null,null);
    }
        
    /**
     * Offers a "get-like" invokation method
     *
     * @param command Command sent to remote node
     * @param path Path of a remote node to be invoked
     * @param returnCommand Return command for the command being invoked
     */
    public void invoke(String command,Path path,String returnCommand){
    	invoke(command,path,returnCommand,null);
    }
    
    /**
     * No-return-command invokation method. It is used as fire-and-forget
     * for giving a command to a a remote node.
     *
     * @param command Command sent to remote node
     * @param path Path of a remote node to be invoked
     * @param value Value to be sent to a remote node
     */
    public void invoke(String command,Path path,Value value){
    	invoke(command,path,null,value);
    }

}
