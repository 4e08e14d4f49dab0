/*
 * List is a generic AST node that holds children in order for its parent. Its setChild override
 * tells a PRDData parent about each PRDData node placed in it, so the parent's named children
 * follow the list's contents. add appends and returns the list for chaining. Its attributes return
 * fixed strings, each guarded against re-entry like the other nodes. fullCopy detaches the copy
 * from any parent before filling it.
 */
package ist.palcom.resource.descriptor;

public class List extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
    getPrettyString_visited = false;
    getIndent_visited = false;
  }
  public Object clone() throws CloneNotSupportedException  {
    List node = (List)super.clone();
    node.getAssemblyLabel_visited = false;
    node.getPrettyString_visited = false;
    node.getIndent_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          List node = (List)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    List res = (List)copy();
    // With the parent cleared, the setChild calls below don't update the original parent's named
    // children while the copy is being filled.
    res.setParent(null);
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Prevent NPE when full copying AST's that have been rewritten
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
      /**
     * override setChild, to notice when childeren are changed.
     * This is used to add and remove children to a parent PRDData node
     */
    public void setChild(ASTNode node, int i) {
        // The slot is stored first. Then, if both the parent and the node are PRDData, the parent
        // is told to remove by the node's name and afterwards to add the node. A null node or a
        // non-PRDData node skips this step.
        super.setChild(node, i);
        if(getParent() != null && getParent() instanceof PRDData && node instanceof PRDData){
        	   ((PRDData)getParent()).removeNodeChild(((PRDData)node).getNodeName(), null);
               ((PRDData)getParent()).addNodeChild(((PRDData)node), null);
        }
    }
    /**
     * add a child and return this list.
     */
     public List add(ASTNode node){
    	 // Returning the list lets calls chain, as in list.add(a).add(b).
    	 addChild(node);
    	return this;
     }

	/** @apilevel internal 
   */
  protected boolean getAssemblyLabel_visited = false;

    public String getAssemblyLabel() {
      if(getAssemblyLabel_visited)
        throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
      getAssemblyLabel_visited = true;
      String getAssemblyLabel_value = getAssemblyLabel_compute();
        getAssemblyLabel_visited = false;
      return getAssemblyLabel_value;
    }

  /**
   * Every list has the same label, "List", whatever its contents.
   */
  private String getAssemblyLabel_compute() {  return "List";  }

  /** @apilevel internal 
   */
  protected boolean getPrettyString_visited = false;

    public String getPrettyString() {
      if(getPrettyString_visited)
        throw new RuntimeException("Circular definition of attr: getPrettyString in class: ");
      getPrettyString_visited = true;
      String getPrettyString_value = getPrettyString_compute();
        getPrettyString_visited = false;
      return getPrettyString_value;
    }

  /**
   * A list adds no text of its own to the pretty string.
   */
  private String getPrettyString_compute() {  return "";  }

  /** @apilevel internal 
   */
  protected boolean getIndent_visited = false;

    public String getIndent() {
      if(getIndent_visited)
        throw new RuntimeException("Circular definition of attr: getIndent in class: ");
      getIndent_visited = true;
      String getIndent_value = getIndent_compute();
        getIndent_visited = false;
      return getIndent_value;
    }

  /**
   * A list adds no indentation.
   */
  private String getIndent_compute() {  return "";  }

}
