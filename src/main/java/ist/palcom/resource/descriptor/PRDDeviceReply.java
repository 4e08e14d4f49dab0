/*
 * Reply node written as a "DA" element that carries five optional cache strings as attributes and
 * at most one PRDDevice in child slot 0. When parsed, initializeFromElement copies the svc, cc,
 * ac, slc and ssc attributes as they are, and addChildFromXMLElement keeps only a nested
 * PRDDevice. When written, only the non-null strings become attributes, followed by the nested
 * device element. Neither method reads or writes superclass attributes, so parsing and writing
 * stay symmetric.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDDeviceReply extends Reply implements Cloneable {
  /**
   * Each cache string may be null, meaning absent. writeXMLElement then leaves out the matching
   * attribute, and parsing an element that lacks the attribute stores null again.
   */
  private String tokenString_ServiceCache;
  private String tokenString_ConnectionCache;
  private String tokenString_AssemblyCache;
  private String tokenString_SelectorCache;
  private String tokenString_ServiceStatusCache;
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDDeviceReply node = (PRDDeviceReply) super.clone();
    return node;
  }
  /**
   * Shallow copy: clone copies the token strings, and cloning the children array lets the copy
   * replace its own child slot without changing the original, though both still share the
   * PRDDevice node itself. If cloning fails, the error is printed and null is returned.
   */
  public ASTNode copy() {
    try {
      PRDDeviceReply node = (PRDDeviceReply) clone();
      if(children != null) node.children = (ASTNode[]) children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " +
      getClass().getName() + "!");
    return null;
  }
  /**
   * Deep copy: each child taken without rewrites is replaced by its own fullCopy, and a null slot
   * stays null. With one slot, this copies at most the PRDDevice subtree.
   */
  public ASTNode fullCopy() {
    PRDDeviceReply res = (PRDDeviceReply) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i); 
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "DA";
  }
  @Override
  public void initializeFromElement(XmlPullParser parser) {
    // XmlPullParser returns null for a missing attribute, so any setting left by an earlier value
    // is overwritten with null here.
    setServiceCache(parser.getAttributeValue(null, "svc"));
    setConnectionCache(parser.getAttributeValue(null, "cc"));
    setAssemblyCache(parser.getAttributeValue(null, "ac"));
    setSelectorCache(parser.getAttributeValue(null, "slc"));
    setServiceStatusCache(parser.getAttributeValue(null, "ssc"));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Children of any other type are dropped without notice, and a second PRDDevice replaces the
    // first.
    if(child instanceof PRDDevice)
      this.setPRDDevice((PRDDevice) child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    // All attributes must be written before the nested device element, because the serializer
    // accepts attributes only straight after startTag.
    serializer.startTag(null, getTagName());
      //Cache attributes 
      if(getServiceCache() != null)
        serializer.attribute(null, "svc", getServiceCache());
      if(getConnectionCache() != null)
        serializer.attribute(null, "cc", getConnectionCache());
      if(getAssemblyCache() != null)
        serializer.attribute(null, "ac", getAssemblyCache());
      if(getSelectorCache() != null)
        serializer.attribute(null, "slc", getSelectorCache());
      if(getServiceStatusCache() != null)
        serializer.attribute(null, "ssc", getServiceStatusCache());
      
      // The device is nested inside "DA" as its own "D" element, written by PRDDevice.
      if(getPRDDevice() != null)
        getPRDDevice().writeXMLElement(serializer);
      
    serializer.endTag(null, getTagName());    
  }
  public PRDDeviceReply() {
    // Slot 0 starts empty, so getPRDDevice returns null until a device is set or parsed.
    setChild(null, 0);
  }
  public PRDDeviceReply(String ServiceCache, String ConnectionCache, String AssemblyCache, String SelectorCache, String ServiceStatusCache, PRDDevice PRDDevice_Opt) {
    setServiceCache(ServiceCache);
    setConnectionCache(ConnectionCache);
    setAssemblyCache(AssemblyCache);
    setSelectorCache(SelectorCache);
    setServiceStatusCache(ServiceStatusCache);
    // A null device is allowed here and simply leaves the slot empty.
    setChild(PRDDevice_Opt, 0);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    // The single slot is the optional PRDDevice. This count sets the bounds for fullCopy.
    return 1;
  }
  /**
   * Setter for lexeme ServiceCache
   * @apilevel low-level
   */
  public void setServiceCache(String value) {
    tokenString_ServiceCache = value;
  }
  public String getServiceCache() {
    return tokenString_ServiceCache;
  }
  /**
   * Setter for lexeme ConnectionCache
   * @apilevel low-level
   */
  public void setConnectionCache(String value) {
    tokenString_ConnectionCache = value;
  }
  public String getConnectionCache() {
    return tokenString_ConnectionCache;
  }
  /**
   * Setter for lexeme AssemblyCache
   * @apilevel low-level
   */
  public void setAssemblyCache(String value) {
    tokenString_AssemblyCache = value;
  }
  public String getAssemblyCache() {
    return tokenString_AssemblyCache;
  }
  /**
   * Setter for lexeme SelectorCache
   * @apilevel low-level
   */
  public void setSelectorCache(String value) {
    tokenString_SelectorCache = value;
  }
  public String getSelectorCache() {
    return tokenString_SelectorCache;
  }
  /**
   * Setter for lexeme ServiceStatusCache
   * @apilevel low-level
   */
  public void setServiceStatusCache(String value) {
    tokenString_ServiceStatusCache = value;
  }
  public String getServiceStatusCache() {
    return tokenString_ServiceStatusCache;
  }
  /**
   * Setter for  PRDDevice_Opt
   * @apilevel low-level
   */
  public void setPRDDevice(PRDDevice node) {
    // Replaces whatever device already sits in slot 0.
    setChild(node, 0);
  }
  public PRDDevice getPRDDevice() {
    return (PRDDevice) getChild(0);
  }
  /**
   * Retrieves the child to allow NTA rewrite on the  PRDDevice_Opt
   * slot.  This will not cause rewrites.
   * @return The child node at index 0.
   * @apilevel low-level
   */
  public PRDDevice getPRDDeviceNoTransform() {
    return (PRDDevice) getChildNoTransform(0);
  }
}
