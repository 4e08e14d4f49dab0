/*
 * Abstract descriptor base that stores one name string and has no child nodes. PRDDevice extends
 * it but overrides setName and getName and keeps the name in its own field.
 */
package ist.palcom.resource.descriptor;

public abstract class PRDSecondOrder extends PalcomResourceDescriptor implements Cloneable {
  private String tokenString_Name;
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDSecondOrder node = (PRDSecondOrder) super.clone();
    return node;
  }
  public PRDSecondOrder() {}
  public PRDSecondOrder(String name) {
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
