/*
 * MimeType is a childless variable type node holding one type name string. That name is its
 * editable text, its string form and its assembly label. The label is guarded against re-entry by
 * a visited flag that clone and flushCache reset.
 */
package ist.palcom.resource.descriptor;

public class MimeType extends VariableType implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException  {
    MimeType node = (MimeType)super.clone();
    node.getAssemblyLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          MimeType node = (MimeType)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    MimeType res = (MimeType)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Prevent NPE when full copying AST's that have been rewritten
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getIDforEditing(){
	return getTypeName();  
  }
  
  public boolean updateIDfromEditor(String id){
	// Returns true only when the editor's text differs from the current name, so the caller can
	// tell whether anything changed.
	if(!getTypeName().equals(id)){
		setTypeName(id);
		return true;
	}else return false;
	}
  
  public String toString(){
	  return getTypeName();
  }
  public MimeType() {
    super();

  }

  public MimeType(String p0) {
    setTypeName(p0);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 0;
  }
  /** @apilevel internal 
   */
  private String tokenString_TypeName;

  /** @apilevel internal 
   */
  public void setTypeName(String value) {
    tokenString_TypeName = (String) value;
  }

  public String getTypeName() {
    return tokenString_TypeName;
  }

  /** @apilevel internal 
   */
  protected boolean getAssemblyLabel_visited = false;

    public String getAssemblyLabel() {
      if(getAssemblyLabel_visited)
        throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
      // The flag marks a computation in progress, so a call that comes back into itself throws
      // instead of recursing.
      getAssemblyLabel_visited = true;
      String getAssemblyLabel_value = getAssemblyLabel_compute();
        getAssemblyLabel_visited = false;
      return getAssemblyLabel_value;
    }

  /**
   * The label is the bare type name, with no prefix or decoration.
   */
  private String getAssemblyLabel_compute() {  return getTypeName();  }
}
