/*
 * Address made of an optional DeviceID child and a service-part id string. Text form, equality and
 * hashing are all built from these two parts, and the XML form writes the id as an attribute with
 * the device id nested inside the element.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public abstract class AddressPart extends AbstractXMLRepresentable implements Cloneable {
    public void flushCache() {
        super.flushCache();
    }
    /**
     * @apilevel internal
     */
    public Object clone() throws CloneNotSupportedException {
        AddressPart node = (AddressPart)super.clone();
        return node;
    }
    // ------------------------------------------------------------------------------------------------
  // Helper methods
  // ------------------------------------------------------------------------------------------------
  
  public String toString() {
  // Renders "device/part", or whichever single part is set; returns null when neither is.
  if(this.getDeviceID() != null && this.getServicePartID() != null)
    return this.getDeviceID().getString() + "/" + this.getServicePartID();
  else if(this.getDeviceID() != null)
    return this.getDeviceID().getString();
  else if(this.getServicePartID() != null)
    return this.getServicePartID();
  else return null;
  }

  public boolean equals(Object o) {
  if(o instanceof AddressPart) {
    return 
      ((safeEqual(((AddressPart)o).getDeviceID(), this.getDeviceID()))
       && (safeEqual((((AddressPart)o).getServicePartID()), this.getServicePartID())));
  }
  return false;
  }
  
  /**
   * Null-aware comparison: two nulls are equal, one null against a value is not.
   */
  protected static boolean safeEqual(Object o1, Object o2) {
  if(o1==null && o2==null) return true;
  else if(o1==null || o2==null) return false;
  else return o1.equals(o2);
  }
  
  public int hashCode() {
  // toString() is null when neither part is set
  String s = this.toString();
  return s == null ? 0 : s.hashCode();
  }
  
  /**
   * Only a DeviceID child is taken; any other child is ignored.
   */
  public void addChildFromXMLElement(XMLRepresentable child) {
	if(child instanceof DeviceID) {
        this.setDeviceID((DeviceID)child);
    }
  }
  
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
  serializer.startTag(null, this.getTagName());
  // The service-part id becomes the id attribute, which initializeFromElement reads back.
  serializer.attribute(null,"id",this.getServicePartID());
  // Expects a DeviceID child to be set; it is written nested within this element.
  this.getDeviceID().writeXMLElement(serializer);
  serializer.endTag(null, this.getTagName());
  }
  
  public void initializeFromElement(XmlPullParser parser) {
    this.setServicePartID(parser.getAttributeValue(null,"id"));
  }
  public AddressPart() {
    super();

    // Slot 0 holds the DeviceID and starts empty; numChildren reports this one slot.
    setChild(null, 0);

  }

  public AddressPart(DeviceID p0, String p1) {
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

  private String tokenString_ServicePartID;

  public void setServicePartID(String value) {
    tokenString_ServicePartID = value;
  }

  public String getServicePartID() {
    return tokenString_ServicePartID;
  }


}
