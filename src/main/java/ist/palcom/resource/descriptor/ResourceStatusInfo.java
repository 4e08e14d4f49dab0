/*
 * Carries the status of a resource. The address is held as the single tree child, while the status
 * byte and help text are plain fields. Because only the address is a child, fullCopy deep-copies
 * the address, while status and help text are carried over by the field copy that clone makes.
 */
package ist.palcom.resource.descriptor;

/**
 * @node ResourceStatusInfo : Info ::= <Address:AbstractResourceAddress> <status:byte> <helpText:String>;
 */

public class ResourceStatusInfo extends Info    implements Cloneable {
  
  
  
  public void flushCache() {
    super.flushCache();  
  }
  public Object clone() throws CloneNotSupportedException {
    ResourceStatusInfo node = (ResourceStatusInfo) super.clone();
    return node;
  }
  /**
   * The copy shares the address node with the original; use fullCopy to get an independent
   * address.
   */
  public ASTNode copy() {
      try {
          ResourceStatusInfo node = (ResourceStatusInfo) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ResourceStatusInfo res = (ResourceStatusInfo) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Reserves the single child slot with null, so getAddress returns null until setAddress is
   * called.
   */
  public ResourceStatusInfo() {
    super();

    setChild(null, 0);
  }
  public ResourceStatusInfo(AbstractResourceAddress Address, byte status, String helpText) {
    super();

    setChild(Address, 0);
    setStatus(status);
    setHelpText(helpText);
  }
  protected int numChildren() {
    return 1;
  }
  /**
   * The address lives in child slot 0, so setAddress and the constructors write the same place
   * that getAddress reads.
   */
  public void setAddress(AbstractResourceAddress node) {
    setChild(node, 0);
  }
  public AbstractResourceAddress getAddress() {
    return (AbstractResourceAddress) getChild(0);
  }
  public AbstractResourceAddress getAddressNoTransform() {
    return (AbstractResourceAddress) getChildNoTransform(0);
  }
  private byte tokenbyte_status;
  public void setStatus(byte value) {
    this.tokenbyte_status = value;
  }
  public byte getStatus() {
    return tokenbyte_status;
  }
  private String tokenString_helpText;
  public void setHelpText(String value) {
    this.tokenString_helpText = value;
  }
  public String getHelpText() {
    return tokenString_helpText;
  }
}
