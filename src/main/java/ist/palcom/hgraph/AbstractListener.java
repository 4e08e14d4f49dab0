package ist.palcom.hgraph;

/**
 * AbstractListener is the default abstract implementation for
 * listeners.
 *
 * @see ist.palcom.hgraph.Listener
 * @see ist.palcom.hgraph.Value
 *
 */
public abstract class AbstractListener implements Listener {
    private String name, description;
    protected Path returnPath;
    protected IHgraphNode node;
    
    /**
     *
     * Creates a new AbstractListener.
     *
     * @param name String
     * @param description String
     * @param returnPath Path
     */
    public AbstractListener(String name, String description, Path returnPath) {
        this.name = name;
        this.description = description;
        this.returnPath = returnPath;
    }

    /**
     *
     * Sets the node that holds this listener. It is a reference to that
     * node.
     *
     * @param node IHgraphNode
     */
    public void setNode(IHgraphNode node){
        this.node = node;
    }
    
    /**
     * 
     * Triggers an event in the Hgraph system by invoking a command in the 
     * listener's return path.
     *
     * @param command String
     * @param value Value
     */
    protected void callback(String command, Value value) {
        if(returnPath != null){
            node.getFuncFunc().getGenericInvokator().invoke(command,returnPath,value);
        }
    }
    
    public abstract void trigger(String command, Value params, Path callerPath);
        
    public String getDescription(){
        return description;
    }
    
    public String getName(){
        return name;
    }
    
    public Path getReturnPath(){
        return returnPath;
    }
}
