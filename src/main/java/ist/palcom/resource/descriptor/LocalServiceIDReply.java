/*
 * LocalServiceIDReply is a reply holding a ServiceInstanceID in slot 0 and a LocalSID in slot 1.
 * It is written as an LSIA element whose "ls" attribute carries only the LocalSID's service part
 * ID, followed by the instance ID as a nested element when there is one. Reading rebuilds a
 * LocalSID from that attribute, with no device ID, and takes the instance ID from a nested child.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class LocalServiceIDReply extends Reply implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException  {
    LocalServiceIDReply node = (LocalServiceIDReply)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
          LocalServiceIDReply node = (LocalServiceIDReply)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    LocalServiceIDReply res = (LocalServiceIDReply)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Prevent NPE when full copying AST's that have been rewritten
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

	public String getTagName(){return "LSIA";};
	
	public void initializeFromElement(XmlPullParser parser){
		// Only the service part is read and the device ID is left null, so a write-then-read round
		// trip loses any device ID.
		setLocalSID(new LocalSID(null,parser.getAttributeValue(null,"ls")));
	};
	public void addChildFromXMLElement(XMLRepresentable child){
		// Nested elements of other kinds are ignored.
		if(child instanceof ServiceInstanceID){
			setServiceInstanceID((ServiceInstanceID)child);
		};
	};
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException{
		serializer.startTag(null, getTagName());
		// A LocalSID must be set before writing, because its service part is read here.
		serializer.attribute(null,"ls", getLocalSID().getServicePartID());
		// The instance ID is optional; without it the element has no nested content.
		if(getServiceInstanceID()!=null){
			getServiceInstanceID().writeXMLElement(serializer);
		};
		serializer.endTag(null, getTagName());
	}
  public LocalServiceIDReply() {
    super();

    // Both slots start empty and are filled by the setters or while parsing.
    setChild(null, 0);
    setChild(null, 1);
  }

  public LocalServiceIDReply(ServiceInstanceID p0, LocalSID p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 2;
  }
  /** @apilevel internal 
   */
  public void setServiceInstanceID(ServiceInstanceID node) {
    setChild(node, 0);
  }

  /** @apilevel internal 
   */
  public ServiceInstanceID getServiceInstanceID() {
    return (ServiceInstanceID)getChild(0);
  }

  public ServiceInstanceID getServiceInstanceIDNoTransform() {
    return (ServiceInstanceID)getChildNoTransform(0);
  }
  /** @apilevel internal 
   */
  public void setLocalSID(LocalSID node) {
    setChild(node, 1);
  }

  /** @apilevel internal 
   */
  public LocalSID getLocalSID() {
    return (LocalSID)getChild(1);
  }

  public LocalSID getLocalSIDNoTransform() {
    return (LocalSID)getChildNoTransform(1);
  }
}
