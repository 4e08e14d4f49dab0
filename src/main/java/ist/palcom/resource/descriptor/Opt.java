package ist.palcom.resource.descriptor;

import java.util.ArrayList;

/**
 * An optional element in the production of an abstract grammar node.
 */
public class Opt extends ASTNode  implements Cloneable {
  /** @apilevel internal 
   */
  public void flushCache() {
    super.flushCache();
    getErrorList_visited = false;
    getPrettyString_visited = false;
    getIndent_visited = false;
  }
  /** @apilevel internal 
   */
  public Object clone() throws CloneNotSupportedException {
    Opt node = (Opt)super.clone();
    node.getErrorList_visited = false;
    node.getPrettyString_visited = false;
    node.getIndent_visited = false;
    return node;
  }
  /** @apilevel internal 
   */
  public ASTNode copy() {
      try {
          Opt node = (Opt) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /** @apilevel internal 
   */
  public ASTNode fullCopy() {
    Opt res = (Opt)copy();
    res.setParent(null);
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = (ASTNode)getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Sets the child and, when both the parent and the child are PRDData,
   * re-registers the child as a node child of the parent.
   * @apilevel internal
   */
  public void setChild(ASTNode node, int i) {
  	// The child is stored first, so the PRDData registration below sees it already in place.
  	super.setChild(node, i); 
    // When a PRDData parent holds this Opt, the node child is removed by name and then added
    // again, leaving one entry per name. Removing first prevents a duplicate.
    if(getParent() != null 
    		&& getParent() instanceof PRDData
    		&& node instanceof PRDData) {
	    ((PRDData)getParent()).removeNodeChild(((PRDData)node).getNodeName(), null);
	    ((PRDData)getParent()).addNodeChild((PRDData)node, null);
    }
  }
  /**
   * @apilevel internal
   * @ast method 
   */
  public Opt() {
  }
  /**
   * @apilevel internal
   * @ast method 
   */
  public Opt(ASTNode opt) {
    // During construction the Opt has no parent, so the PRDData registration in setChild is
    // skipped here.
    setChild(opt, 0);
  }
  /**
   * If an optional element exists, that element's error list
   * is returned. Otherwise an empty list is returned.
   * @return The error list of the optional element if one exists, 
   * 				otherwise returns an empty list.
   * @attribute syn
   * @aspect ErrorCheck
   */
  protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    if(getErrorList_visited)
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;
    ArrayList getErrorList_value = getErrorList_compute();
    getErrorList_visited = false;
    return getErrorList_value;
  }
  /** @apilevel internal 
   */
  private ArrayList getErrorList_compute() {
		// An empty Opt gets a fresh empty list each call; otherwise the child's own list object is
		// returned, not a copy.
		return getNumChild() != 0 ?
			 getChild(0).getErrorList() : new ArrayList();
	}
  /**
   * Empty, since an optional element generates no pretty print output.
   * @return an empty string
   * @attribute syn
   * @aspect PrettyPrint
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
   * @apilevel internal
   */
  private String getPrettyString_compute() {
		// Empty even when a child is present.
		return "";
	}
  /**
   * For consistency.
   * @return empty string
   * @attribute syn
   * @aspect PrettyPrint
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
   * @apilevel internal
   */
  private String getIndent_compute() {
    return "";
  }
}
