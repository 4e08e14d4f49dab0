/*
 * Info node that carries a device Name token and, in child slot 0, a DeviceAddress. getAddress
 * exposes that address under the general AbstractResourceAddress type by delegating to
 * getDeviceAddress. fullCopy copies the address subtree, while copy shares it.
 */
package ist.palcom.resource.descriptor;

/**
 * What the network model knows of a device: its name and its address (child 0).
 */
public class DeviceInfo extends Info implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    DeviceInfo node = (DeviceInfo)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      DeviceInfo node = (DeviceInfo)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    DeviceInfo res = (DeviceInfo)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public AbstractResourceAddress getAddress() {
    // Returns null when the node was built with the no-argument constructor and no address has
    // been set since.
    return getDeviceAddress();
  }
  public DeviceInfo() {
    super();
    setChild(null, 0);
  }
  public DeviceInfo(String p0, DeviceAddress p1) {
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
  public void setDeviceAddress(DeviceAddress node) {
    setChild(node, 0);
  }
  public DeviceAddress getDeviceAddress() {
    return (DeviceAddress)getChild(0);
  }
  public DeviceAddress getDeviceAddressNoTransform() {
    return (DeviceAddress)getChildNoTransform(0);
  }
}
