/*
 * An address part with one DeviceID child at slot 0 and a ServicePartID string token. It uses the
 * XML tag "VP", but writing and reading delegate wholly to AddressPart, so that class decides
 * which values appear in the element. copy and fullCopy follow the same shallow-then-deep pattern
 * as the other nodes.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class VersionPart extends AddressPart implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    VersionPart node = (VersionPart)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
          VersionPart node = (VersionPart) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    VersionPart res = (VersionPart) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  
	public String getTagName() {
		return "VP";
	}
	
	/**
	 * Adds nothing beyond AddressPart's output.
	 */
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		super.writeXMLElement(serializer);
		
	}

	public void initializeFromElement(XmlPullParser parser) {
		super.initializeFromElement(parser);

	}
	
  public VersionPart() {
    setChild(null, 0);
  }
  /**
   * Sets the device as child 0 and stores the service part ID as a token, not a child.
   */
  public VersionPart(DeviceID p0, String p1) {
    setChild(p0, 0);
    setServicePartID(p1);
  }
  protected int numChildren() {
    return 1;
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
  /**
   * Kept outside the child array, so fullCopy's child loop never visits it.
   */
  private String tokenString_ServicePartID;
  public void setServicePartID(String value) {
    tokenString_ServicePartID = value;
  }
  public String getServicePartID() {
    return tokenString_ServicePartID;
  }
}
