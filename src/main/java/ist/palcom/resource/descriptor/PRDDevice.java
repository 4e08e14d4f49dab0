package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Device descriptor node with three child slots: 0 holds an Opt wrapping the DeviceID, 1 the
 * discovery selector and 2 the remote-connect selector. Name, version and status are plain fields,
 * not children.
 */
public class PRDDevice extends PRDSecondOrder implements Cloneable {
  private String tokenString_Name;
  private String tokenString_DeviceVersion;
  private byte tokenbyte_DeviceStatus;
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDDevice node = (PRDDevice) super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDDevice node = (PRDDevice) clone();
      // The children array is cloned so the copy can replace its children without touching this
      // node, but the child nodes themselves are shared until fullCopy replaces them.
      if(children != null) node.children = (ASTNode[]) children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " +
      getClass().getName() + "!");
    // Returns null only when clone is refused, so callers such as fullCopy would then fail on the
    // null result.
    return null;
  }
  public ASTNode fullCopy() {
    // Starts from a shallow copy and then puts a deep copy of each child into it; a null child
    // stays null in the copy.
    PRDDevice res = (PRDDevice) copy();
    for(int i = 0; i < getNumChild(); i++) {
      // The NoTransform getter reads the raw child, so copying does not trigger rewrites.
      ASTNode node = getChildNoTransform(i); 
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public PRDDevice(DeviceID deviceID, String name) {
    this();
    setName(name);
    setDeviceID(deviceID);
  }
  
/* equality methods */  
  
  public boolean isAboutTheSameEntityAs(PRDData data) {
    if(data == null) return false;
    if(!(data instanceof PRDDevice)) return false;
    // Two descriptors count as the same entity when their device IDs match, even if name, version,
    // status or selectors differ.
    return PRDData.safeEqual(((PRDDevice) data).getDeviceID(), this.getDeviceID());
  }
  
  public boolean equals(Object o) {
    if(o instanceof PRDDevice) {
      PRDDevice s = (PRDDevice) o;
      // deviceID
      if(!PRDData.safeEqual(s.getDeviceID(), this.getDeviceID())) return false;
      // name
      if(!PRDData.safeEqual(s.getName(), this.getName())) return false;
      // discoverySelector
      if(!PRDData.safeEqual(s.getDiscoverySelector(), this.getDiscoverySelector())) return false;
      // remoteconnectSelector
      if(!PRDData.safeEqual(s.getRemoteConnectSelector(), this.getRemoteConnectSelector())) return false;
      // deviceVersion
      if(!PRDData.safeEqual(s.getDeviceVersion(), this.getDeviceVersion())) return false;
      // deviceStatus
      if(s.getDeviceStatus() != this.getDeviceStatus()) return false;        
      // Every field compared here must also hold for hashCode: equal devices share a device ID, so
      // they hash alike.
      return true;
    }
    return false;
  }
  
  public int hashCode() {
    // Hashes only the device ID string, so it needs a DeviceID to be set; a device built without
    // one fails here.
    return getDeviceID().getString().hashCode();
  }
  public PRDDevice(DeviceID deviceID) {
    this();
    setDeviceID(deviceID);
    
  }
  /**
   * Information about a device is about its device-level LocalSID (no service part).
   */
  public LocalSID getLocalSID() {
    return new LocalSID(getDeviceID(), null);
  }
  public PRDDevice(String name, DeviceID deviceID, String deviceVersion, byte deviceStatus, Selector discoverySelector, Selector remoteConnectSelector) {
    this();
    setName(name);
    setDeviceID(deviceID);
    setDeviceVersion(deviceVersion);
    setDeviceStatus(deviceStatus);
    setDiscoverySelector(discoverySelector);
    setRemoteConnectSelector(remoteConnectSelector);
  }
/* XMLObject methods */
  public String getTagName() {
    return "D";
  }
  public void initializeFromElement(XmlPullParser parser) {
    super.initializeFromElement(parser);
    String deviceVersion = parser.getAttributeValue(null,"v");
    if(deviceVersion != null) 
      this.setDeviceVersion(deviceVersion);
    else this.setDeviceVersion(null);
    
    String deviceStatus = parser.getAttributeValue(null,"ds");
    // Status is carried as a single character; only the first byte of the attribute is kept, and a
    // missing attribute gives -1, meaning unset.
    if(deviceStatus != null) 
      this.setDeviceStatus(deviceStatus.getBytes()[0]);
    else this.setDeviceStatus((byte) -1);
    
    String discoverySelectorString = parser.getAttributeValue(null, "dis");
    if(discoverySelectorString != null)
      this.setDiscoverySelector(new Selector(discoverySelectorString));
    else this.setDiscoverySelector(null);
    
    String remoteConnectSelectorString = parser.getAttributeValue(null, "rcs");
    if(remoteConnectSelectorString != null)
      this.setRemoteConnectSelector(new Selector(remoteConnectSelectorString));
    else this.setRemoteConnectSelector(null);
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    if(child instanceof DeviceID)
      this.setDeviceID((DeviceID) child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
      super.writeAttributes(serializer);
      if(getDeviceVersion() != null) 
        serializer.attribute(null,"v",getDeviceVersion());  
      // Status is written only when it is zero or above, so -1 (unset) and any negative byte leave
      // the attribute out, and reading it back then gives -1.
      if(getDeviceStatus() > -1) 
        serializer.attribute(null,"ds", new String(new byte[]{ getDeviceStatus() }));
      if(getDiscoverySelector() != null)
        serializer.attribute(null,"dis",getDiscoverySelector().toString());
      if(getRemoteConnectSelector() != null)
        serializer.attribute(null,"rcs",getRemoteConnectSelector().toString());  
      if(hasDeviceID())
        getDeviceID().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());  
  }
  public String toString() {
    return "PRDDevice [" + this.getDeviceID() + "] " + super.toString();
  }
  public PRDDevice() {
    // Slot 0 must hold an Opt and not null, because the DeviceID getters and setters reach through
    // getDeviceIDOpt without a null check.
    setChild(new Opt(), 0);
    setChild(null, 1);
    setChild(null, 2);
  }
  /**
   * Unlike the other constructors this does not call this(), so slot 0 holds whatever Opt the
   * caller passes, and the name goes through setName with its node-naming side effect.
   */
  public PRDDevice(String name, Opt deviceIDOpt, String deviceVersion, byte deviceStatus, Selector discoverySelector, Selector remoteConnectSelector) {
    setName(name);
    setChild(deviceIDOpt, 0);
    setDeviceVersion(deviceVersion);
    setDeviceStatus(deviceStatus);
    setChild(discoverySelector, 1);
    setChild(remoteConnectSelector, 2);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 3;
  }
  /**
   * Setter for lexeme Name
   * @apilevel low-level
   */
  public void refined_PalcomResourceDescriptor_setName(String value) {
    tokenString_Name = value;
  }
  public String getName() {
    return tokenString_Name;
  }
  /**
   * Replaces the Opt node holding DeviceID.
   * @param opt The new Opt node.
   * @apilevel high-level
   */
  public void setDeviceIDOpt(Opt opt) {
    setChild(opt, 0);
  }
  /**
   * Check whether the Opt slot DeviceID is filled.
   * @return {@code true} if the Opt slot DeviceID is filled.
   * @apilevel high-level
   */
  public boolean hasDeviceID() {
    // Looks only at whether the Opt has a child, so it fails if slot 0 holds no Opt.
    return getDeviceIDOpt().getNumChild() != 0;
  }
  /**
   * Getter for Opt slot DeviceID.
   * @return The DeviceID node in the Opt slot DeviceID.
   * @apilevel high-level
   */
  public DeviceID getDeviceID() {
    return (DeviceID) getDeviceIDOpt().getChild(0);
  }
  /**
   * Setter for Opt slot DeviceID.
   * @param node The new node to replace the DeviceID slot.
   * @apilevel high-level
   */
  public void setDeviceID(DeviceID node) {
    getDeviceIDOpt().setChild(node, 0);
  }
  /**
   * Retrieves the (optional) Opt slot DeviceID.
   * @return The optional node in the Opt slot DeviceID.
   * @apilevel high-level
   */
  public Opt getDeviceIDOpt() {
    return (Opt) getChild(0);
  }
  /**
   * Retrieves the (optional) Opt slot DeviceID.  This will not cause rewrites. 
   * @return The optional node in the Opt slot DeviceID.
   * @apilevel low-level
   */
  public Opt getDeviceIDOptNoTransform() {
    return (Opt) getChildNoTransform(0);
  }
  /**
   * Setter for lexeme DeviceVersion
   * @apilevel low-level
   */
  public void setDeviceVersion(String value) {
    tokenString_DeviceVersion = value;
  }
  public String getDeviceVersion() {
    return tokenString_DeviceVersion;
  }
  /**
   * Setter for lexeme DeviceStatus
   * @apilevel low-level
   */
  public void setDeviceStatus(byte value) {
    tokenbyte_DeviceStatus = value;
  }
  public byte getDeviceStatus() {
    return tokenbyte_DeviceStatus;
  }
  /**
   * Setter for DiscoverySelector
   * @apilevel low-level
   */
  public void refined_PalcomResourceDescriptor_setDiscoverySelector(Selector node) {
    setChild(node, 1);
  }
  public Selector getDiscoverySelector() {
    return (Selector) getChild(1);
  }
  /**
   * Retrieves the child to allow NTA rewrite on the DiscoverySelector
   * slot.  This will not cause rewrites.
   * @return The child node at index 1.
   * @apilevel low-level
   */
  public Selector getDiscoverySelectorNoTransform() {
    return (Selector) getChildNoTransform(1);
  }
  /**
   * Setter for RemoteConnectSelector
   * @apilevel low-level
   */
  public void refined_PalcomResourceDescriptor_setRemoteConnectSelector(Selector node) {
    setChild(node, 2);
  }
  public Selector getRemoteConnectSelector() {
    return (Selector) getChild(2);
  }
  /**
   * Retrieves the child to allow NTA rewrite on the RemoteConnectSelector
   * slot.  This will not cause rewrites.
   * @return The child node at index 2.
   * @apilevel low-level
   */
  public Selector getRemoteConnectSelectorNoTransform() {
    return (Selector) getChildNoTransform(2);
  }
  
  public void setName(String name) {
    this.refined_PalcomResourceDescriptor_setName(name);
    if(name != null)
    {
      // Names the node as the tag plus the name, for example "D - printer"; the value is stored
      // only when this returns 0.
      int i = this._node.setNodeName(getTagName() + " - " + name, null);
      if(i != 0) System.out.println("Could not set node name: " + name + " , errcode: " + i);
      else this._node.getValueFunc().setValue("name", name, null);
    }
  }  
  public void setDiscoverySelector(Selector selector)
  {
    this.refined_PalcomResourceDescriptor_setDiscoverySelector(selector);
    // A null selector clears the child slot but leaves any value stored earlier in place.
    if(selector != null)
      this._node.getValueFunc().setValue("discoverySelector", selector, null);
  }
  public void setRemoteConnectSelector(Selector selector)
  {
    this.refined_PalcomResourceDescriptor_setRemoteConnectSelector(selector);
    if(selector != null)
      this._node.getValueFunc().setValue("remoteConnectSelector", selector, null);
  }
}
