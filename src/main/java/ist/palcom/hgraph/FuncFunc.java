/*
 * Holds a node's registered handlers, invokators and listeners in three arrays and routes
 * invocations through the node tree. Adding or removing copies the affected array into a new one,
 * keeping insertion order, and then announces the change to this node's listeners through trigger,
 * with a command string and the caller's path. invoke accepts an event only from an invokator
 * registered here, rewrites its target into an absolute path, and passes it to invokeHandler.
 * invokeHandler walks up to the common ancestor and then down to the target node, whose handlers
 * all receive the event.
 */
package ist.palcom.hgraph;

import java.util.Iterator;

public class FuncFunc {
    private IHgraphNode node;
    private Handler[] handlers;
    private Invokator[] invokators;
    private Listener[] listeners;
    /**
     * Set only when an invokator named "Generic Invokator" is added, and cleared when one with
     * that name is removed; AbstractListener.callback reaches the graph through it.
     */
    private GenericInvokator genericInvokator;

    
    /** Creates a new instance of FuncFunc */
    public FuncFunc(IHgraphNode node) {
        this.node = node;
    }
    
    /**
     * Removing by name shrinks the array, so the loop index steps back to recheck the entry that
     * shifts into the current index.
     */
    public void removeListener(String name, Path callerPath){
        if(listeners != null){
            for(int i = 0; i < listeners.length; i++){
                if(listeners[i].getName().equals(name)){
                    removeListener(listeners[i],callerPath);
                    i--;
                }
            }
        }
    }
    
    /**
     * Uses the same step-back scan as removeListener by name, so every handler with a matching
     * name is removed, not just the first.
     */
    public void removeHandler(String name, Path callerPath){
        if(handlers != null){
            for(int i = 0; i < handlers.length; i++){
                if(handlers[i].getName().equals(name)){
                    removeHandler(handlers[i],callerPath);
                    i--;
                }
            }
        }
    }
    
    public void removeInvokator(String name, Path callerPath){
        if(invokators != null){
            for(int i = 0; i < invokators.length; i++){
                if(invokators[i].getName().equals(name)){
                    removeInvokator(invokators[i],callerPath);
                    i--;
                }
            }
        }
    }
    
    /**
     * A null array stands for none registered, so the first addition creates a one-element array
     * and each later one copies into an array one longer.
     */
    public void addInvokator(Invokator invokator, Path callerPath){
        if(invokators == null){
            invokators = new Invokator[1];
            invokators[0] = invokator;
        }else{
            Invokator[] tmp = new Invokator[invokators.length+1];
            System.arraycopy(invokators,0,tmp,0,invokators.length);
            tmp[invokators.length] = invokator;
            invokators = tmp;
        }
        // The name alone selects the generic invokator, so the cast expects anything with this
        // name to be a GenericInvokator.
        if(invokator.getName().equals("Generic Invokator")){
            genericInvokator = (GenericInvokator)invokator;
        }
        trigger("cmd_addinvokator",new Value("",invokator),callerPath);
    }
    
    public void addListener(Listener listener, Path callerPath){
        if(listeners == null){
            listeners = new Listener[1];
            listeners[0] = listener;
        }else{
            Listener[] tmp = new Listener[listeners.length+1];
            System.arraycopy(listeners,0,tmp,0,listeners.length);
            tmp[listeners.length] = listener;
            listeners = tmp;
        }
        listener.setNode(node);
        trigger("cmd_addlistener",new Value("listener",listener),callerPath);
    }
    
    /**
     * Entries are matched with equals; the removal is announced to listeners even when no entry
     * matched.
     */
    public void removeListener(Listener listener, Path callerPath){
        if(listeners == null){
            return;
        }
        for(int i = 0; i < listeners.length; i++){
            if(listeners[i].equals(listener)){
                Listener[] tmp = new Listener[listeners.length-1];
                System.arraycopy(listeners,0,tmp,0,i);
                System.arraycopy(listeners,i+1,tmp,i,(listeners.length-i-1));
                listeners = tmp;
            }
        }
        trigger("cmd_removelistener",new Value("",listener),callerPath);
    }
    
    
    public void removeInvokator(Invokator invokator, Path callerPath){
        if(invokators == null){
            return;
        }
        for(int i = 0; i < invokators.length; i++){
            if(invokators[i].equals(invokator)){
                Invokator[] tmp = new Invokator[invokators.length-1];
                System.arraycopy(invokators,0,tmp,0,i);
                System.arraycopy(invokators,i+1,tmp,i,(invokators.length-i-1));
                invokators = tmp;
            }
        }
        if(invokator.getName().equals("Generic Invokator")){
            genericInvokator = null;
        }
        trigger("cmd_removeinvokator",new Value("",invokator),callerPath);
    }
    
    public GenericInvokator getGenericInvokator(){
        return genericInvokator;
    }
     
    /**
     * Returns 0 when the event was routed, and 15 when the invokator is not registered on this
     * node, in which case the event is left untouched.
     */
    public int invoke(Invokator invokator,HgraphEvent event){
        if(invokators != null){
          for(int i = 0; i < invokators.length; i++){
                if(invokators[i].equals(invokator)){
                    event.setFromPath(node.getPath());
                    event.setToPath(relative2absolute(event.getToPath())); // Changes a given path to an  absolute path based on nodes path
                    int common = 0;
                    // Counts the leading names shared by this node's path and the target. Example:
                    // node path a/b/c and target a/b/x give common 2.
                    for(int j = 0; (j < node.getPath().getLength())&&(event.getToPath().getLength() > j)&&node.getPath().getPathArray()[j].equals(event.getToPath().getPathArray()[j]); j++) common++; // Let's find out how many nodes have in common the paths' to and from
                    invokeHandler(event,common);
                    return 0;    
                }
            }            
        }
        return 15; // If it couldnt invoke, it means that the object isn't a valid one!!        
    }
    
    /**
     * Each leading ".." drops one name from the end of this node's path, and the rest of relPath
     * is appended. Example: node a/b/c with ../x gives an array of 3+2-2 = 3, namely a/b/x. A
     * leading "." appends the rest to the whole node path, so ./x becomes a/b/c/x; any other path
     * is returned as given.
     */
    private Path relative2absolute(Path relPath){
        Path returnPath = relPath;
        int relative = 0;
        for(int j = 0; (j < returnPath.getLength())&&returnPath.getPathArray()[j].equals(".."); j++) relative++; // For paths starting with relative indications
        if(relative != 0){ // Relative 
            String[] tmpPath = new String[node.getPath().getLength() + returnPath.getLength()-(2*relative)];
            System.arraycopy(node.getPath().getPathArray(),0,tmpPath,0,node.getPath().getLength()-relative);
            System.arraycopy(returnPath.getPathArray(),relative,tmpPath,(node.getPath().getLength()-relative), returnPath.getLength()-relative);
            returnPath = new Path(tmpPath);
        }else{
            if(returnPath.getPathArray()[0].equals(".")){ // This node
                String[] tmpPath = new String[node.getPath().getLength() + returnPath.getLength()-1];
                System.arraycopy(node.getPath().getPathArray(),0,tmpPath,0,node.getPath().getLength());
                System.arraycopy(returnPath.getPathArray(),1,tmpPath,node.getPath().getLength(), returnPath.getLength()-1);
                returnPath = new Path(tmpPath);              
            }
        }   
        return returnPath;
    }
    
    /**
     * Calls every registered listener in registration order with the same arguments; with none
     * registered nothing happens.
     */
    public void trigger(String command, Value params, Path callerPath){
        if(listeners != null){
            for(int i = 0; i < listeners.length; i++){
                listeners[i].trigger(command,params,callerPath);
            }
        }
    }
    
    /**
     * Example: target a/x sent from node a/b/c with common 1 goes to a/b and then to a. There
     * common is no longer below the path length, so the child of a named x, the target element at
     * index 1, receives the event with common 2.
     */
    private void invokeHandler(HgraphEvent event,int common){
        // A single-name target that reaches a root is delivered to that root's handlers even if
        // the name differs from the root's.
        if(event.getToPath().equals(node.getPath())||(event.getToPath().getLength() == 1 && node.getNodeParent() == null)){ // Event for this node
            if(handlers == null) return;
            for(int i = 0; i < handlers.length; i++){
                handlers[i].handle(event);
            }
        }else{
            if((common < node.getPath().getLength())&&(node.getNodeParent() != null)){// Event for ancestor of this node
                node.getNodeParent().getFuncFunc().invokeHandler(event,common);
            }else{ // Event for one of the children
                Iterator iter = node.getChildIterator();
                // Only the first child with a matching name is followed; if no child matches, the
                // event is delivered nowhere.
                while(iter.hasNext()){
                    IHgraphNode tmp = (IHgraphNode)iter.next();
                    if(event.getToPath().getPathArray()[node.getPath().getPathArray().length].equals(tmp.getNodeName())){
                        tmp.getFuncFunc().invokeHandler(event,common+1);
                        break;
                    }
                }                        
            }
        }
    } 
    
    
    public void addHandler(Handler handler, Path callerPath){
        if(handlers == null){
            handlers = new Handler[1];
            handlers[0] = handler;
        }else{
            Handler[] tmp = new Handler[handlers.length+1];
            System.arraycopy(handlers,0,tmp,0,handlers.length);
            tmp[handlers.length] = handler;
            handlers = tmp;
        }
        trigger("cmd_addhandler",new Value("",handler),callerPath);
    }
    
    public void removeHandler(Handler handler, Path callerPath){
        if(handlers == null){
            return;
        }
        for(int i = 0; i < handlers.length; i++){
            if(handlers[i].equals(handler)){
                Handler[] tmp = new Handler[handlers.length-1];
                System.arraycopy(handlers,0,tmp,0,i);
                System.arraycopy(handlers,i+1,tmp,i,(handlers.length-i-1));
                handlers = tmp;
            }
        }
        trigger("cmd_removehandler",new Value("",handler),callerPath);
    }
    
    /**
     * Returns the internal array itself, which is null while nothing is registered.
     */
    public Handler[] getHandlers(){
        return handlers;
    }
     
    public Invokator[] getInvokators(){
        return invokators;
    }
    
    public Listener[] getListeners(){
        return listeners;
    }
}
