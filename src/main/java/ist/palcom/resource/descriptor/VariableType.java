/*
 * Abstract leaf base for variable types, with no children and a default assembly label of
 * "VariableType", guarded against re-entry by a visited flag that flushCache and clone reset.
 */
package ist.palcom.resource.descriptor;

public abstract class VariableType extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    VariableType node = (VariableType)super.clone();
    node.getAssemblyLabel_visited = false;
    return node;
  }
  
  protected int numChildren() {
    return 0;
  }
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
   * Private, so a subclass wanting another label must override getAssemblyLabel itself.
   */
  private String getAssemblyLabel_compute() {  return "VariableType"; }
}
