package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * A connection between two services: the provider's LocalSID (child 0) and the customer's
 * (child 1). The customer's device holds and announces it. Written as
 * <C><LocalSID ...provider/><LocalSID ...customer/></C>; equal when both ends are.
 * @node PRDConnection : PRDData ::= LocalSID1:LocalSID LocalSID2:LocalSID;
 */
public class PRDConnection extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDConnection node = (PRDConnection)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDConnection node = (PRDConnection)clone();
      // The copy gets its own children array, so setting a child on it leaves the original's slots
      // alone. The children themselves are shared until fullCopy.
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDConnection res = (PRDConnection)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public boolean equals(Object o) {
    if (o instanceof PRDConnection) {
      PRDConnection c = (PRDConnection)o;
      return PRDData.safeEqual(c.getLocalSID1(), getLocalSID1()) && PRDData.safeEqual(c.getLocalSID2(), getLocalSID2());
    }
    return false;
  }
  public int hashCode() {
    // The hash is built from both ends through the name, just as equals compares both ends.
    return getName().hashCode();
  }
  /**
   * "customer->provider", also the name of its hgraph node.
   */
  public String getName() {
    // For a customer printed as "c" and a provider printed as "p", this gives "c->p".
    return getLocalSID2() + "->" + getLocalSID1();
  }
  /**
   * The customer's device, which holds the connection.
   */
  public DeviceID getDeviceID() {
    return getLocalSID2().getDeviceID();
  }
  /**
   * The provider's device, the remote end seen from the holder.
   */
  public DeviceID getRemoteDeviceID() {
    return getLocalSID1().getDeviceID();
  }
  public String getTagName() {
    return "C";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    getLocalSID1().writeXMLElement(serializer);
    getLocalSID2().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  /**
   * The first LocalSID read is the provider, the second the customer.
   */
  public void addChildFromXMLElement(XMLRepresentable child) {
    // The first LocalSID fills the provider slot. Every later one overwrites the customer slot, so
    // a third would replace the second.
    if (getLocalSID1() == null)
      setLocalSID1((LocalSID)child);
    else
      setLocalSID2((LocalSID)child);
  }
  public PRDConnection() {
    super();
    // Both ends start null. The setters are not called here, so the hgraph node keeps its
    // class-name default and holds no values.
    setChild(null, 0);
    setChild(null, 1);
  }
  /**
   * @param p0 the provider's LocalSID
   * @param p1 the customer's LocalSID
   */
  public PRDConnection(LocalSID p0, LocalSID p1) {
    // The provider must be set before the customer, because setLocalSID2 renames the hgraph node
    // through getName. If the provider were still null, the name would read "...->null".
    setLocalSID1(p0);
    setLocalSID2(p1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setLocalSID1(LocalSID node) {
    setChild(node, 0);
    if (node != null) {
      _node.getValueFunc().setValue("provider", node, null);
    }
  }
  public LocalSID getLocalSID1() {
    return (LocalSID)getChild(0);
  }
  public LocalSID getLocalSID1NoTransform() {
    return (LocalSID)getChildNoTransform(0);
  }
  public void setLocalSID2(LocalSID node) {
    setChild(node, 1);
    if (node != null) {
      _node.getValueFunc().setValue("customer", node, null);
      // The node is renamed only when the customer is set. Setting the provider afterwards leaves
      // the old name in place.
      _node.setNodeName(getName(), null);
    }
  }
  public LocalSID getLocalSID2() {
    return (LocalSID)getChild(1);
  }
  public LocalSID getLocalSID2NoTransform() {
    return (LocalSID)getChildNoTransform(1);
  }
}
