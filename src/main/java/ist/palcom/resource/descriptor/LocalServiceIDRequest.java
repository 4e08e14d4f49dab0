/*
 * LocalServiceIDRequest is a request whose only content is an optional ServiceInstanceID in child
 * slot 0. It is written as an LSIQ element with no attributes, containing the instance ID element
 * when one is set. Reading takes nothing from the element itself; the instance ID arrives through
 * addChildFromXMLElement.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class LocalServiceIDRequest extends Request implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException  {
    LocalServiceIDRequest node = (LocalServiceIDRequest)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
          LocalServiceIDRequest node = (LocalServiceIDRequest)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    LocalServiceIDRequest res = (LocalServiceIDRequest)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Prevent NPE when full copying AST's that have been rewritten
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

	public String getTagName(){return "LSIQ";}
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException{
		serializer.startTag(null, getTagName());
		// Without an instance ID the LSIQ element is written empty.
		if(getServiceInstanceID()!=null){
			getServiceInstanceID().writeXMLElement(serializer);
		};
		serializer.endTag(null, getTagName());
	}

	/**
	 * The element has no attributes to read.
	 */
	public void initializeFromElement(XmlPullParser parser){
		
	};
	public void addChildFromXMLElement(XMLRepresentable child){
		// Other nested kinds are ignored. A second ServiceInstanceID is stored in the same slot 0
		// and takes the place of the first.
		if(child instanceof ServiceInstanceID){
			setServiceInstanceID((ServiceInstanceID)child);
		};
	};
  public LocalServiceIDRequest() {
    super();

    // The slot starts empty until an instance ID is set or parsed.
    setChild(null, 0);
  }

  public LocalServiceIDRequest(ServiceInstanceID p0) {
    setChild(p0, 0);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 1;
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
}
