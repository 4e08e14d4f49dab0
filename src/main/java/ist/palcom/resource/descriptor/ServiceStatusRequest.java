/*
 * Represents a status request for one local service ID. It is a tree node whose only child is a
 * LocalSID, read from and written to the "ls" attribute of an "SSQ" element. copy clones the node
 * and its child array, and fullCopy then deep-copies each child.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceStatusRequest extends Request implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceStatusRequest node = (ServiceStatusRequest)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      ServiceStatusRequest node = (ServiceStatusRequest)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ServiceStatusRequest res = (ServiceStatusRequest)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "SSQ";
  }
  
  public void initializeFromElement(XmlPullParser parser) {
    // The LocalSID is built from the attribute text alone, with null as its first argument. When
    // the attribute is absent, parser.getAttributeValue returns null and that null is passed on.
    setLocalSID(new LocalSID(null, parser.getAttributeValue(null, "ls")));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // Without a LocalSID the element is written with no "ls" attribute. initializeFromElement
    // would read that back as a LocalSID holding null, not as an empty child.
    if(getLocalSID() != null) serializer.attribute(null, "ls", getLocalSID().getServicePartID());
    serializer.endTag(null, getTagName());
  }
  
  public ServiceStatusRequest() {
    setChild(null, 0);
  }
  public ServiceStatusRequest(LocalSID p0) {
    setChild(p0, 0);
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
}
