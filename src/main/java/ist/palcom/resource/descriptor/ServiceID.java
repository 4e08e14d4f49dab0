package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * The identity of a kind of service, given by its version parts: the device and number that
 * created it and that last updated it, and optionally the previous version and the one it was
 * merged from. Written as <SID cdid=".." cn=".." udid=".." un=".." .../>.
 */
public class ServiceID extends PRDSecondOrderVersion implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceID node = (ServiceID)super.clone();
    return node;
  }
  /**
   * Shallow copy: the children array is new, but the child nodes are shared. Returns null if
   * cloning fails.
   */
  public ASTNode copy() {
      try {
        ServiceID node = (ServiceID)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ServiceID res = (ServiceID)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * A pair of nulls leaves that version part out.
   */
  public ServiceID(DeviceID creatingDeviceID, String creatingNumber, DeviceID updatingDeviceID, String updatingNumber,
      DeviceID previousDeviceID, String previousNumber, DeviceID mergedDeviceID, String mergedNumber) {
    super(part(creatingDeviceID, creatingNumber), part(updatingDeviceID, updatingNumber),
        part(previousDeviceID, previousNumber), part(mergedDeviceID, mergedNumber));
  }
  /**
   * Both null means the part is absent, and null is passed on. If only one is null, a part is
   * still made with that null in it.
   */
  static VersionPart part(DeviceID deviceID, String number) {
    return deviceID == null && number == null ? null : new VersionPart(deviceID, number);
  }
  /**
   * Hashes the string form, so two IDs that print alike hash alike.
   */
  public int hashCode() {
    return toString().hashCode();
  }
  public String getTagName() {
    return "SID";
  }
  /**
   * Writes an empty element; the version parts go only into attributes.
   */
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    writeAttributes(serializer);
    serializer.endTag(null, getTagName());
  }
  public ServiceID() {
    super();
  }
  public ServiceID(VersionPart p0, VersionPart p1, VersionPart p2, VersionPart p3) {
    super(p0, p1, p2, p3);
  }
}
