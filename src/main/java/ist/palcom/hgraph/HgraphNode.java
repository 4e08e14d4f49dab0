/*
 * Forms one node of a named tree, the h-graph. Each node owns a map of children keyed by name, its
 * absolute path, and a FuncFunc, which is given four built-in handlers and a generic invokator
 * when the node is made. Renaming rekeys the entry in the parent's map, and renaming or
 * reparenting recomputes paths down the subtree. Most structural changes end by triggering a
 * command so this node's listeners hear of it, and methods report their results as int codes, with
 * 0 for success.
 */
package ist.palcom.hgraph;

import ist.palcom.base.HashMap;

import java.util.Iterator;

public class HgraphNode implements IHgraphNode {
    private IHgraphNode parent;
    private String name;
    private Path path;
    private HashMap children;
    private PrintHandler printHandler;
    private NodeHandler nodeHandler;
    private ValueHandler valueHandler;
    private FuncHandler funcHandler;
    private GenericInvokator genericInvokator;
    private SiblingFunc sf;
    private ValueFunc vf;
    private FuncFunc ff;
    
    /** Creates a new instance of HgraphNode */
    public HgraphNode() {
        // super.toString() is Object's class name and hash code, which gives an unnamed node a
        // name tied to its instance.
        this.name = "ANONYMOUS:" + super.toString();
        init(name);
    }
    
    public HgraphNode(String name) {
        this.name = name;
        init(name);
    }
    
    public IHgraphNode getNodeParent(){
    	return parent;
    }
    
    
    private void init(String name){
    	this.children = new HashMap();
	this.sf = new SiblingFunc(this);
	this.vf = new ValueFunc(this);
	this.ff = new FuncFunc(this);          
	this.printHandler = new PrintHandler(this);
        // Handlers are added with a null caller path; no listeners exist yet, so these
        // registrations announce to no one.
        ff.addHandler(printHandler,null);
	this.nodeHandler = new NodeHandler(this);
        ff.addHandler(nodeHandler,null);
	this.valueHandler = new ValueHandler(this);
        ff.addHandler(valueHandler,null);
        this.funcHandler = new FuncHandler(this);
        ff.addHandler(funcHandler,null);
        this.path = new Path(name);
        // Registered last; its name makes FuncFunc keep it as the node's generic invokator for
        // listener callbacks.
        this.genericInvokator = new GenericInvokator(this);
        ff.addInvokator(genericInvokator,null);    	
    }
    
    public SiblingFunc getSiblingFunc(){
        return sf;
    }
    
    public ValueFunc getValueFunc(){
        return vf;
    }
    
    public FuncFunc getFuncFunc(){
        return ff;
    }
    
    /**
     * @return String
     */
    public String getNodeName(){
        return name;
    }
    
    /**
     * @return int
     */
    public int setNodeName(String name, Path callerPath){
    	// Returns 1 without change if a sibling already has the name. Otherwise the parent's
    	// sibling references and, for an HgraphNode parent, the child map key move to the new name
    	// before paths are rebuilt.
    	if(parent != null && parent.hasChildNamed(name)){
            return 1; 
        }
    	String oldName = this.name;
        this.name = name;
        if(parent != null){
            parent.getSiblingFunc().childSatName(oldName,name);
            if(parent instanceof HgraphNode)
                ((HgraphNode)parent).children.put(name,((HgraphNode)parent).children.remove(oldName));
        }
        updatePath();
        ff.trigger("cmd_setname",new Value("name",name),callerPath);
	return 0;
    }

    /**
     * @return void
     */
    public void updatePath(){
        if(parent != null){
            // Each path is built from the parent's path array plus this name, so the recursion
            // below carries a change at one node down to every descendant.
            this.path = new Path(this.name,parent.getPath().getPathArray());
        }else{
            this.path = new Path(this.name);
        }
    	Iterator iter = children.values().iterator();
        while(iter.hasNext()){
            IHgraphNode n = (IHgraphNode)iter.next();
            n.updatePath();
        }
    }
    
    public Path getPath(){
        return path;
    }
    
    /**
     * @param newParent IHgraphNode
     * @return int
     */
    public int setNodeParent(IHgraphNode newParent,Path callerPath){
        // Returns 4 if newParent is this node or lies below it, which would create a cycle. Each
        // node creates its own FuncFunc, so comparing them compares the old and new parent; only a
        // different parent drops this child.
        if(isAncestorOf(newParent)){
            return 4;
        }
	if(parent != null && parent.getFuncFunc() != newParent.getFuncFunc()){
            parent.removeNodeChild(name,callerPath);
        }
	this.parent = newParent;
        updatePath();
	return 0;
    }
    
    public boolean hasChildNamed(String name){
    	return children.containsKey(name);
    }

    public IHgraphNode getChildNamed(String name){
    	return(IHgraphNode)children.get(name);
    }
    
    /**
     * @param node IHgraphNode
     * @return int
     */
    public int addNodeChild(IHgraphNode node,Path callerPath){
	// Returns -1 for null, 4 if the child is this node or an ancestor of it, 1 if the name is
	// taken, and 0 after adding. The map entry exists before setNodeParent fixes the child's path.
	if(node == null){
            return(-1);
        }else{
            if(node.isAncestorOf(this)){
                return 4;
            }
            if(children == null){
                this.children = new HashMap();
                children.put(node.getNodeName(),node);
            }else{
                if(children.containsKey(node.getNodeName())){
                    return 1;
                }else{
                    children.put(node.getNodeName(),node);
                }
            }
	}
	node.setNodeParent(this,callerPath);
        sf.updateChildSiblingReferences(node.getNodeName(),node);
        ff.trigger("cmd_addchild",new Value("",node),callerPath);
	return(0);
    }

    /**
     * Counts a node as its own ancestor and searches the subtree depth-first.
     */
    public boolean isAncestorOf(IHgraphNode node){
        if(equals(node)){
            return true;
        }
        if(children == null){
            return false;
        }
        Iterator iter = children.values().iterator();
        while(iter.hasNext()){
            IHgraphNode n = (IHgraphNode)iter.next();
            if(n.isAncestorOf(node)){
                return true;
            }
        }
        return false;
    }

    public int removeNodeChild(String name, Path callerPath){
	if(children == null){
            return 0;
        }else{
            if((IHgraphNode)children.get(name)!=null&&((IHgraphNode)children.get(name)).getPath() != null&&getPath() != null){
            }
        }
    	// Removes and announces the name whether or not such a child existed.
    	children.remove(name);
        ff.trigger("cmd_removechild",new Value("",name),callerPath);
        return(0);
    }
    
    public String toXML(){
        return XML.toXML(this);
    }
    
    public String toXMLFull(){
        return XML.toXMLFull(this);
    }
    
    public String toXMLRecursively(){
        return XML.toXMLRecursively(this);
    }
    
    public String toXMLFullRecursively(){
        return XML.toXMLFullRecursively(this);
    }
    
    public Iterator getChildIterator(){
        return children.values().iterator();
    }
    
    public int getNumberOfChildren(){
        return this.children.size();
    }
}
