/*
 * Request node serialized as an empty "DQ" element, with no attributes, no children and no stored
 * data. Parsing reads nothing, so the presence of the element is its whole content. Because there
 * are no child slots, fullCopy does no more than copy.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDDeviceRequest extends Request implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDDeviceRequest node = (PRDDeviceRequest) super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDDeviceRequest node = (PRDDeviceRequest) clone();
      if(children != null) node.children = (ASTNode[]) children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " +
      getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDDeviceRequest res = (PRDDeviceRequest) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i); 
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
/* XMLObject methods */
  public String getTagName() {
    return "DQ";
  }
  public void initializeFromElement(XmlPullParser parser) {
    // There are no attributes or fields to fill, so any attributes on the element are ignored.
    return;
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.endTag(null, getTagName());
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 0;
  }
}
