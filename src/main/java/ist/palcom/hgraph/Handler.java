package ist.palcom.hgraph;

import java.util.Iterator;

/**
 * The main interface for implementing handlers for the 
 * h-graph.
 *
 */
public interface Handler {
    /**
     * Handler event processing function, it's the place
     * in which the core of the handler is implemented.
     *
     * @param event that we want to handle (process)
     */
    public void handle(HgraphEvent event);
    
    /**
     * Gives a name to the handler
     *
     * @return handler's name
     */
    public String getName();
    
    /**
     * Gives a description the handler
     *
     * @return handler's description
     */
    public String getDescription();
    
    /**
     * Gives the signatures implemented by the handler
     */
    public Signature[] getSignatures();
    
    /**
     * Returns the last commands the handler has been instructed to handle
     *
     * @param num Number of entried to be returned
     * @return last handler's commands
     */
    public Value[] getLast(int num);
    
    /**
     * Gives back to the client an log iterator.
     *
     * @see ist.palcom.hgraph.LogIterator
     */
    public Iterator getLogIterator();
}
