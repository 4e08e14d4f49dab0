/*
 * Identifies one running service instance by three parts: a DeviceID in slot 0, a ServiceID in
 * slot 1 and an instance number held as a string field. equals compares all three parts and
 * hashCode hashes their joined string forms, so both depend on the same parts. Parsing takes the
 * number from the n attribute in initializeFromElement and the two ids from child elements in
 * addChildFromXMLElement. Writing emits only the parts that are set.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * One running instance of a service kind: the device it runs on (child 0), its ServiceID
 * (child 1) and the instance number on that device. Written as
 * <SIID n="1"><DID .../><SID .../></SIID>.
 * @node ServiceInstanceID ::= DeviceID ServiceID <InstanceNumber>;
 */
public class ServiceInstanceID extends AbstractXMLRepresentable implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceInstanceID node = (ServiceInstanceID)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
        ServiceInstanceID node = (ServiceInstanceID)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ServiceInstanceID res = (ServiceInstanceID)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public boolean equals(Object o) {
    if (o instanceof ServiceInstanceID) {
      ServiceInstanceID s = (ServiceInstanceID)o;
      // All three parts must match, so the same service kind running twice on one device with
      // different instance numbers gives two distinct ids.
      return PRDData.safeEqual(s.getDeviceID(), getDeviceID()) && PRDData.safeEqual(s.getServiceID(), getServiceID())
          && PRDData.safeEqual(s.getInstanceNumber(), getInstanceNumber());
    }
    return false;
  }
  public int hashCode() {
    // For example, parts printing as d1, s2 and 3 hash the string "d1/s2/3". A null part prints as
    // "null" through string concatenation, so an id with unset parts still gets a hash.
    return (getDeviceID() + "/" + getServiceID() + "/" + getInstanceNumber()).hashCode();
  }
  public String getTagName() {
    return "SIID";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // Each part is written only when set, so a partly filled id is read back with the same parts
    // absent.
    if (getInstanceNumber() != null)
      serializer.attribute(null, "n", getInstanceNumber());
    if (getDeviceID() != null)
      getDeviceID().writeXMLElement(serializer);
    if (getServiceID() != null)
      getServiceID().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    // getAttributeValue returns null when the n attribute is missing, which leaves the instance
    // number unset.
    setInstanceNumber(parser.getAttributeValue(null, "n"));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Children are told apart by type, so their order in the XML does not matter; children of any
    // other type are ignored.
    if (child instanceof DeviceID)
      setDeviceID((DeviceID)child);
    else if (child instanceof ServiceID)
      setServiceID((ServiceID)child);
  }
  public ServiceInstanceID() {
    super();
    // Both id slots start empty, and the instance number stays null until it is set.
    setChild(null, 0);
    setChild(null, 1);
  }
  public ServiceInstanceID(DeviceID p0, ServiceID p1, String p2) {
    setChild(p0, 0);
    setChild(p1, 1);
    // The instance number is a field rather than a child, so numChildren counts only the two ids.
    setInstanceNumber(p2);
  }
  protected int numChildren() {
    return 2;
  }
  public void setDeviceID(DeviceID node) {
    setChild(node, 0);
  }
  public DeviceID getDeviceID() {
    return (DeviceID)getChild(0);
  }
  public DeviceID getDeviceIDNoTransform() {
    return (DeviceID)getChildNoTransform(0);
  }
  public void setServiceID(ServiceID node) {
    setChild(node, 1);
  }
  public ServiceID getServiceID() {
    return (ServiceID)getChild(1);
  }
  public ServiceID getServiceIDNoTransform() {
    return (ServiceID)getChildNoTransform(1);
  }
  private String tokenString_InstanceNumber;
  public void setInstanceNumber(String value) {
    tokenString_InstanceNumber = value;
  }
  public String getInstanceNumber() {
    return tokenString_InstanceNumber;
  }
}
