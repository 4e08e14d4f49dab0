/*
 * Carries one device's heartbeat. The DeviceID (slot 0) and the discovery Selector (slot 1) are
 * child nodes. The ack flag, device cache text, discovery version and status byte are token
 * fields. toString renders a compact semicolon-separated form, and equals looks at device IDs
 * alone.
 */
package ist.palcom.resource.descriptor;

/**
 * A HeartBeat is transmitted between devices that have contact.
 */
public class HeartBeat extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    HeartBeat node = (HeartBeat)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
        HeartBeat node = (HeartBeat)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    HeartBeat res = (HeartBeat)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String toString() {
	 ist.palcom.base.StringBuilder builder = ist.palcom.base.StringBuilder.instantiate();
	 if(getIsHeartBeatAck()){
		builder.append("H");
	 }else{
		builder.append("h");
	  }
	 builder.append(";");
	 int length = getDeviceCache().length() + 2;
	 builder.append(length);
	 builder.append(";");
	 builder.append(getDeviceCache());
	 builder.append(";");
	 builder.appendChar((char)getDeviceStatus());
	 return builder.toString();
  }
  /**
	 * Note that compares DeviceID only! 
	 */
  public boolean equals(Object object) {
	if(object instanceof HeartBeat) {
	  return AddressPart.safeEqual(((HeartBeat)object).getDeviceID(), getDeviceID());
	}
    return false;
  }
  /**
   * Both child slots start null; the token fields keep Java defaults.
   */
  public HeartBeat() {
    setChild(null, 0);
    setChild(null, 1);
  }
  /**
   * Children go to slots 0 and 1; the remaining arguments fill the token fields.
   */
  public HeartBeat(DeviceID p0, boolean p1, String p2, String p3, byte p4, Selector p5) {
    setChild(p0, 0);
    setIsHeartBeatAck(p1);
    setDeviceCache(p2);
    setDiscoveryVersion(p3);
    setDeviceStatus(p4);
    setChild(p5, 1);
  }
  protected int numChildren() {
    return 2;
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
  private boolean tokenboolean_IsHeartBeatAck;
  public void setIsHeartBeatAck(boolean value) { tokenboolean_IsHeartBeatAck = value; }
  public boolean getIsHeartBeatAck() {
    return tokenboolean_IsHeartBeatAck;
  }
  private String tokenString_DeviceCache;
  public void setDeviceCache(String value) { tokenString_DeviceCache = value; }
  public String getDeviceCache() {
    return tokenString_DeviceCache;
  }
  private String tokenString_DiscoveryVersion;
  public void setDiscoveryVersion(String value) { tokenString_DiscoveryVersion = value; }
  public String getDiscoveryVersion() {
    return tokenString_DiscoveryVersion;
  }
  private byte tokenbyte_DeviceStatus;
  public void setDeviceStatus(byte value) { tokenbyte_DeviceStatus = value; }
  public byte getDeviceStatus() {
    return tokenbyte_DeviceStatus;
  }
  public void setDiscoverySelector(Selector node) {
    setChild(node, 1);
  }
  public Selector getDiscoverySelector() {
    return (Selector)getChild(1);
  }
  public Selector getDiscoverySelectorNoTransform() {
    return (Selector)getChildNoTransform(1);
  }
}
