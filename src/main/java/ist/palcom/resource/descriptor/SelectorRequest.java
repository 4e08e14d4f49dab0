/*
 * Asks a service for its selector, holding only the requesting LocalSID as child 0. The LocalSID's
 * service part id maps to the "ls" attribute of a "SelQ" element. Reading always creates a
 * LocalSID, wrapping null if "ls" is absent, while writing leaves the attribute out in that case,
 * so an element with no "ls" reads in and writes back unchanged.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Requests the selector for this service.
 * @node SelectorRequest : Request ::=  <LocalSID:LocalSID> ;
 */

public class SelectorRequest extends Request    implements Cloneable {
  
  
  
  public void flushCache() {
    super.flushCache();  
  }
  public Object clone() throws CloneNotSupportedException {
    SelectorRequest node = (SelectorRequest) super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
          SelectorRequest node = (SelectorRequest) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    SelectorRequest res = (SelectorRequest) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName()
  {
  	return "SelQ";
  }
  
  public void initializeFromElement(XmlPullParser parser)
  {
  	// The first LocalSID argument is null; only the service part id comes from the XML.
  	this.setLocalSID(new LocalSID(null, parser.getAttributeValue(null, "ls")));
  }
  
  
  public void writeXMLElement(KXmlSerializer serializer) throws IOException
  {
    serializer.startTag(null, getTagName());
    // A missing LocalSID or service part gives a bare SelQ element with no attributes.
    if (this.getLocalSID() != null && this.getLocalSID().getServicePartID() != null)
    {
    	serializer.attribute(null, "ls", this.getLocalSID().getServicePartID());
    }
    serializer.endTag(null, getTagName());
  }
  
  /**
   * getLocalSID returns null until setLocalSID or initializeFromElement fills slot 0.
   */
  public SelectorRequest() {
    super();

    setChild(null, 0);
  }
  public SelectorRequest(LocalSID LocalSID) {
    super();

    setChild(LocalSID, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setLocalSID(LocalSID node) {
    setChild(node, 0);
  }
  public LocalSID getLocalSID() {
    return (LocalSID) getChild(0);
  }
  public LocalSID getLocalSIDNoTransform() {
    return (LocalSID) getChildNoTransform(0);
  }
}
