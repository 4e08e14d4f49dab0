/*
 * Value node that holds a device identifier string and has no children, so fullCopy simply returns
 * copy.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * The identity of a device, e.g. "X:1" or "urn:palcom://dev". Written as <DID id="..."/>; equal
 * ids are equal devices, so it serves as a map key.
 * @node DeviceID ::= <String>;
 */
public class DeviceID extends AbstractXMLRepresentable implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    DeviceID node = (DeviceID)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
        DeviceID node = (DeviceID)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    return copy();
  }
  public boolean equals(Object o) {
    // safeEqual handles null strings, so two DeviceIDs with no string set are equal; because of
    // instanceof, a subclass instance can also equal a DeviceID.
    return o instanceof DeviceID && PRDData.safeEqual(((DeviceID)o).getString(), getString());
  }
  public int hashCode() {
    // Agrees with equals: equal strings give equal hashes, and a null string hashes to 0.
    return getString() == null ? 0 : getString().hashCode();
  }
  /**
   * The plain id, as written into attributes.
   */
  public String toString() {
    // Returns null when no string has been set.
    return getString();
  }
  public String getTagName() {
    return "DID";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "id", getString());
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    // A missing id attribute stores null.
    setString(parser.getAttributeValue(null, "id"));
  }
  public DeviceID() {
    super();
  }
  public DeviceID(String p0) {
    setString(p0);
  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_String;
  public void setString(String value) {
    tokenString_String = value;
  }
  public String getString() {
    return tokenString_String;
  }
}
