/*
 * Pairs a service's name, held as a plain string field, with its ServiceAddress in child slot 0.
 * getAddress returns that same address typed as AbstractResourceAddress.
 */
package ist.palcom.resource.descriptor;

/**
 * What the network model knows of a service: its name and its address (child 0).
 */
public class ServiceInfo extends Info implements ServiceInfoListItem, Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceInfo node = (ServiceInfo)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      ServiceInfo node = (ServiceInfo)clone();
      // The name field travels with clone, and the children array is duplicated so the copy can
      // take a new address without touching this node.
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ServiceInfo res = (ServiceInfo)copy();
    // Only the address slot is deep-copied here; the name string stays shared with the original.
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public AbstractResourceAddress getAddress() {
    return getServiceAddress();
  }
  public ServiceInfo() {
    super();
    // The name stays null and the address slot stays empty until they are set.
    setChild(null, 0);
  }
  public ServiceInfo(String p0, ServiceAddress p1) {
    setName(p0);
    setChild(p1, 0);
  }
  protected int numChildren() {
    return 1;
  }
  private String tokenString_Name;
  public void setName(String value) {
    tokenString_Name = value;
  }
  public String getName() {
    return tokenString_Name;
  }
  public void setServiceAddress(ServiceAddress node) {
    setChild(node, 0);
  }
  public ServiceAddress getServiceAddress() {
    return (ServiceAddress)getChild(0);
  }
  public ServiceAddress getServiceAddressNoTransform() {
    return (ServiceAddress)getChildNoTransform(0);
  }
}
