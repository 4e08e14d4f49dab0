package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class LocalSID extends AddressPart implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException  {
    LocalSID node = (LocalSID)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      LocalSID node = (LocalSID)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    LocalSID res = (LocalSID)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Prevent NPE when full copying AST's that have been rewritten
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * @param localSIDString on format urn:palcom://deviceid/servicepartid or X:deviceid/servicepartid;
   * the part before the first slash after the prefix becomes the device id
   */
  public LocalSID(String localSIDString){
	  // With null input both parts are null, and no DeviceID is created.
	  if(localSIDString ==null){
		  setDeviceID(null);
		  setServicePartID(null);
	  }else{
	      int startIndex=0;
	      // The prefix only moves where the slash search starts; it stays part of the device ID
	      // text.
	      if(localSIDString.startsWith("urn:palcom://")){
	          startIndex=("urn:palcom://").length();
	      }else if(localSIDString.startsWith("X:")){
	          startIndex=("X:").length();
	      }
	      int firstSlashIndex = localSIDString.indexOf("/", startIndex);
	      if(firstSlashIndex==-1){
	    	  // With no slash, the whole string, prefix included, becomes the device ID and the
	    	  // service part is null.
	    	  setDeviceID(new DeviceID(localSIDString));
			  setServicePartID(null);
	      }else{
	    	  setDeviceID(new DeviceID(localSIDString.substring(0, firstSlashIndex)));
			  // Everything after the first slash is kept, including any further slashes: "X:d/a/b"
			  // gives service part "a/b".
			  setServicePartID(localSIDString.substring(firstSlashIndex+1));
	      }
	  }
  } 
	public String getTagName(){return "LocalSID";}
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException{
		super.writeXMLElement(serializer);
	}

	public void initializeFromElement(XmlPullParser parser){
		super.initializeFromElement(parser);
	}
  public LocalSID() {
    super();

    // The device slot starts empty; setDeviceID fills it later.
    setChild(null, 0);
  }

  public LocalSID(DeviceID p0, String p1) {
    setChild(p0, 0);
    setServicePartID(p1);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 1;
  }
  public void setDeviceID(DeviceID node) {
    setChild(node, 0);
  }

  /** @apilevel internal 
   */
  public DeviceID getDeviceID() {
    return (DeviceID)getChild(0);
  }

  public DeviceID getDeviceIDNoTransform() {
    return (DeviceID)getChildNoTransform(0);
  }
  /** @apilevel internal 
   */
  private String tokenString_ServicePartID;

  /** @apilevel internal 
   */
  public void setServicePartID(String value) {
    tokenString_ServicePartID = (String) value;
  }

  public String getServicePartID() {
    return tokenString_ServicePartID;
  }
}
