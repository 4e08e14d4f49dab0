/*
 * Abstract descriptor base that stores one name string and has no child nodes. setName only stores
 * the value.
 */
package ist.palcom.resource.descriptor;

public abstract class PRDFirstOrder extends PalcomResourceDescriptor implements Cloneable {
  private String tokenString_Name;
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDFirstOrder node = (PRDFirstOrder) super.clone();
    return node;
  }
  public PRDFirstOrder() {}
  /**
   * setName is virtual, so an override in a subclass runs here instead.
   */
  public PRDFirstOrder(String name) {
    setName(name);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 0;
  }
  /**
   * Setter for lexeme name
   * @apilevel low-level
   */
  public void setName(String value) {
    tokenString_Name = value;
    
  }
  public String getName() {
    return tokenString_Name;
  }
}
