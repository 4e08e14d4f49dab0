/*
 * Base for action nodes with no children of their own; its one attribute, prettyPrintChildren, is
 * computed under a visited flag that flushCache and clone reset.
 */
package ist.palcom.resource.descriptor;

public abstract class Action extends PRDData implements Cloneable {
    public void flushCache() {
        super.flushCache();
        prettyPrintChildren_visited = false;
    }
    /**
     * @apilevel internal
     */
    public Object clone() throws CloneNotSupportedException {
        Action node = (Action)super.clone();
        node.prettyPrintChildren_visited = false;
        return node;
    }
    protected int numChildren() {
    return 0;
  }
  /**
   * @apilevel internal
   */
  protected boolean prettyPrintChildren_visited = false;
  /**
   * Always false here; the visited flag turns a re-entrant evaluation of this attribute into a
   * RuntimeException instead of endless recursion.
   */
  public boolean prettyPrintChildren() {
    if(prettyPrintChildren_visited)
      throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    prettyPrintChildren_visited = true;
    boolean prettyPrintChildren_value = prettyPrintChildren_compute();
    prettyPrintChildren_visited = false;
    return prettyPrintChildren_value;
  }
  private boolean prettyPrintChildren_compute() {  return false; }
}
