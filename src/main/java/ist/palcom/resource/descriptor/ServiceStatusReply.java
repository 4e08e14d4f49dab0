/*
 * Represents a reply carrying a service status for one local service ID. It is a tree node with a
 * single LocalSID child, plus a status byte and help text held in fields. initializeFromElement
 * reads the "ls", "ss" and "h" attributes of an "SSA" element, and writeXMLElement writes them
 * back in the same form, so a parsed reply can be written out again. copy clones the node and its
 * child array, and fullCopy then replaces each child with its own deep copy.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceStatusReply extends Reply implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceStatusReply node = (ServiceStatusReply)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      ServiceStatusReply node = (ServiceStatusReply)clone();
      // Until this line the clone shares the original's child array. Cloning the array lets the
      // copy set its own children without changing the original, although the child nodes
      // themselves are still shared.
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ServiceStatusReply res = (ServiceStatusReply)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "SSA";
  }
  
  public void initializeFromElement(XmlPullParser parser) {
    setLocalSID(new LocalSID(null, parser.getAttributeValue(null, "ls")));
    // Only the first byte of the "ss" value is kept, encoded in the platform default charset. A
    // one-character value such as "A" gives 65, and writeXMLElement turns 65 back into "A". A
    // missing value throws NullPointerException, and an empty one throws
    // ArrayIndexOutOfBoundsException.
    setServiceStatus(parser.getAttributeValue(null, "ss").getBytes()[0]);
    setStatusHelpText(parser.getAttributeValue(null, "h"));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // With no LocalSID the "ls" attribute is left out, while "ss" and "h" are always written.
    if(getLocalSID() != null) serializer.attribute(null, "ls", getLocalSID().getServicePartID());
    serializer.attribute(null, "ss", new String(new byte[]{getServiceStatus()}));
    serializer.attribute(null, "h", getStatusHelpText());
    serializer.endTag(null, getTagName());
  }
  
  public ServiceStatusReply() {
    setChild(null, 0);
  }
  public ServiceStatusReply(LocalSID p0, byte p1, String p2) {
    setChild(p0, 0);
    setServiceStatus(p1);
    setStatusHelpText(p2);
  }
  protected int numChildren() {
    return 1;
  }
  public void setLocalSID(LocalSID node) {
    setChild(node, 0);
  }
  public LocalSID getLocalSID() {
    return (LocalSID)getChild(0);
  }
  public LocalSID getLocalSIDNoTransform() {
    return (LocalSID)getChildNoTransform(0);
  }
  private byte tokenbyte_ServiceStatus;
  public void setServiceStatus(byte value) {
    tokenbyte_ServiceStatus = value;
  }
  public byte getServiceStatus() {
    return tokenbyte_ServiceStatus;
  }
  private String tokenString_StatusHelpText;
  public void setStatusHelpText(String value) {
    tokenString_StatusHelpText = value;
  }
  public String getStatusHelpText() {
    return tokenString_StatusHelpText;
  }
}
