/*
 * Represents one service entry of a resource descriptor as a tree node whose single child, at
 * position 0, holds the LocalSID; the other attributes are kept as plain fields.
 * initializeFromElement reads an "S" element's attributes and writeXMLElement writes them back
 * under the same short names, so the two must stay in step. setName and setLocalSID also push
 * values into the shared _node (its node name and value function), while the refined_ variants
 * only store them. Identity in isAboutTheSameEntityAs and hashCode rests on the LocalSID alone,
 * whereas equals compares every field except distribution.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class PRDService extends PRDServiceListItem implements Cloneable{
   
   public static final String ROLE_PROVIDER = "provider";
   public static final String ROLE_CUSTOMER = "customer";
  
   /**
    * Each value is one byte and travels in XML as a one-character string built from that byte; see
    * writeXMLElement and initializeFromElement.
    */
   public static final byte UNICAST = 0x31;
   public static final byte RADIOCAST= 0x4E;
   public static final byte GROUPCAST = 0x47;
   public static final byte BROADCAST = 0x42;
  
   private String tokenString_Name;
   /**
    * Holds 0 until setDistribution is called; this byte is always written, even when it was never
    * set.
    */
   private byte tokenbyte_Distribution;
   private boolean tokenboolean_HasDesc;
   private boolean tokenboolean_RemoteConnect;
   private String tokenString_Protocol;
   private boolean tokenboolean_Reliable;
   private String tokenString_VersionName;
   private String tokenString_ServiceHelpText;
   
 @Override
 public void flushCache(){
     super.flushCache();
   }

/**
   * Creates a shallow clone of this node
   * @return A copy of this node
   */
  @Override
  public Object clone() throws CloneNotSupportedException{
    // The clone shares the children array with this node; copy() replaces it.
    PRDService node = (PRDService)super.clone();
    return node;
  }

  /**
   * returns a copy of this node, shallow copy
   * @return A copy of this node
   */
  @Override
  public ASTNode copy(){
    try{
      PRDService node = (PRDService)clone();
      // A new array lets the copy change its own child slots without touching this node's array,
      // but the child nodes themselves stay shared.
      if(children != null) 
        node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e){
    }
    // Reached only when clone throws; the caller then gets null.
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }

  /**
   * Creates a subtree copy of this node
   * @return A subtree copy of this node
   */
  @Override
  public ASTNode fullCopy(){
    PRDService res = (PRDService)copy();
    // Each child slot is replaced with a deep copy of its subtree; a null slot, such as an unset
    // LocalSID, stays null.
    for(int i = 0; i < getNumChild(); i++){
      ASTNode node = getChildNoTransform(i);
      if(node != null)
        node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

   
   /**
    * True only for hasDesc true and remoteConnect false; isCustomer is its exact negation, so
    * every service is one or the other. For example, hd=1 and rc=1 gives a customer.
    */
   public boolean isProvider()  {
      return (getHasDesc() && !getRemoteConnect());
   }
   public boolean isCustomer() {
      return !getHasDesc() || getRemoteConnect();
   }
   
   @Override
   public boolean isAboutTheSameEntityAs(PRDData data)  {
      if(data == null)
         return false;
      if (data instanceof PRDService){
         PRDService s = (PRDService)data;
         // Compares only the LocalSID, so two services with different names but equal LocalSIDs
         // count as the same entity.
         return PRDData.safeEqual(s.getLocalSID(),this.getLocalSID()); 
         
      } else 
         return false;
         
   }

   @Override
   public boolean equals(Object o) {
      if (o instanceof PRDService){
         PRDService s = (PRDService)o;
         // Distribution is not compared, so services that differ only in distribution are equal.
         if(!PRDData.safeEqual(s.getName(), this.getName()))
            return false;
         if(!PRDData.safeEqual(s.getLocalSID(), this.getLocalSID()))
            return false;
         
         if(s.getHasDesc() != this.getHasDesc())
            return false;
         if(s.getRemoteConnect() != this.getRemoteConnect())
            return false;
         if(!PRDData.safeEqual(s.getProtocol(), this.getProtocol()))
            return false;
         if(s.getReliable() != this.getReliable())
            return false;
         if(!PRDData.safeEqual(s.getVersionName(), this.getVersionName()))
            return false;
         if(!PRDData.safeEqual(s.getServiceHelpText(), this.getServiceHelpText()))
            return false;
         return true;
      } else 
         return false;
   }    

   @Override
   public int hashCode(){
      LocalSID localSID = this.getLocalSID();
      // A null LocalSID hashes to 0; otherwise the hash comes from the LocalSID's string form.
      return localSID == null ? 0 : localSID.toString().hashCode();
   }

   @Override
   public String getTagName() {
      return "S";
   }

   @Override
   public void initializeFromElement(XmlPullParser parser) {
      super.initializeFromElement(parser);
      String localSID = parser.getAttributeValue(null, "ls");
      // A missing "ls" attribute leaves the child slot as it was.
      if(localSID != null)
         this.setLocalSID(new LocalSID(null, localSID));
      
      String distribution = parser.getAttributeValue(null, "d");
      if(distribution != null)
         this.setDistribution(distribution.getBytes()[0]);
      
      // "hd", "rc" and "r" are required: a missing attribute yields null from the parser and the
      // equals call throws NullPointerException, while any value other than "1" reads as false.
      this.setHasDesc(parser.getAttributeValue(null, "hd").equals("1"));
      this.setRemoteConnect(parser.getAttributeValue(null, "rc").equals("1"));
      
      // "p", "vn" and "h" are optional, and a missing one stores null.
      this.setProtocol(parser.getAttributeValue(null, "p"));
      this.setReliable(parser.getAttributeValue(null, "r").equals("1"));
      
      this.setVersionName(parser.getAttributeValue(null, "vn"));
      this.setServiceHelpText(parser.getAttributeValue(null, "h"));
   }

   @Override
   public void writeXMLElement(KXmlSerializer serializer) throws IOException   {
      serializer.startTag(null, this.getTagName());
      super.writeAttributes(serializer);
      // Only the LocalSID's service part ID is written; nothing is written when the LocalSID or
      // that ID is null.
      if(this.getLocalSID() != null && this.getLocalSID().getServicePartID() != null)
         serializer.attribute(null, "ls", this.getLocalSID().getServicePartID());
      
      // The following attributes must be written,they are not optional in the protocol
      serializer.attribute(null, "d", new String(new byte[] {this.getDistribution()}));
      
      // Booleans are written as "1" or "0", matching the equals("1") test in
      // initializeFromElement.
      if(this.getHasDesc())
         serializer.attribute(null, "hd", "1");
      else
         serializer.attribute(null, "hd", "0");
      
      if(this.getRemoteConnect())
         serializer.attribute(null, "rc", "1");
      else
         serializer.attribute(null, "rc", "0");
      
      // Null optional strings are left out rather than written as empty attributes.
      if(this.getProtocol() != null)
         serializer.attribute(null, "p", this.getProtocol());
      if(this.getReliable())
         serializer.attribute(null, "r", "1");
      else
         serializer.attribute(null, "r", "0");
      if(this.getVersionName() != null)
         serializer.attribute(null, "vn", this.getVersionName());
      if(this.getServiceHelpText() != null)
         serializer.attribute(null, "h", this.getServiceHelpText());
      
      // The element has no nested children; the LocalSID appears only as the "ls" attribute.
      serializer.endTag(null, this.getTagName());
   }
  
   public PRDService() {
      super();
      // Reserves child slot 0 empty, so getLocalSID returns null until a LocalSID is set.
      setChild(null, 0);
   }
  
   public PRDService(String name, LocalSID localSID, byte distribution, boolean isProvider, boolean isCustomer, String protocol, boolean reliable, String versionName, String serviceHelpText) {
      super();
      this.setName(name);
      // The LocalSID goes straight into slot 0 and bypasses setLocalSID, so _node gets no
      // "localSID" value here, while the name does go through setName and updates _node.
      setChild(localSID, 0);
      this.setDistribution(distribution);
      // isProvider is stored as hasDesc and isCustomer as remoteConnect; passing true for both
      // makes isProvider() false and isCustomer() true.
      this.setHasDesc(isProvider);
      this.setRemoteConnect(isCustomer);     
      this.setProtocol(protocol);
      this.setReliable(reliable);
      this.setVersionName(versionName);
      this.setServiceHelpText(serviceHelpText);
      
   }

    /**
     * The only child is the LocalSID at position 0.
     */
    @Override
    protected int numChildren() {
        // Fixes the child count at one, which bounds the loop in fullCopy.
        return 1;
    }
    
    /**
     * Stores the name token without updating the node name.
     */
     public void refined_PalcomResourceDescriptor_setName(String name) {
	tokenString_Name = name;
      }

    @Override
         public String getName() {
        return tokenString_Name;
      }

    /**
     * Stores the LocalSID child without updating the node value.
     */
     public void refined_PalcomResourceDescriptor_setLocalSID(LocalSID node) {
        setChild(node, 0);
      } /**
     * Retrieves the child at position 0 which contains the AST
     * representation of the service's Local SID.
     * @return The 'LocalSID' of this service description.
     */
    @Override
    public LocalSID getLocalSID() {
        // Goes through getChild, unlike getLocalSIDNoTransform, which reads the slot with
        // getChildNoTransform.
        return (LocalSID) getChild(0);
      }

    public LocalSID getLocalSIDNoTransform() {
        return (LocalSID) getChildNoTransform(0);
      }

     public void setDistribution(byte distribution) {
        tokenbyte_Distribution = distribution;
      } /**
     * Getter for the distribution attribute in the PRD.<br>
     * The distribution attribute in the PRD specifies the network
     * distribution capabilities of a service, e.g. is it a multicast
     * service or a unicast service.<br>
     * Valid values of this attribute are defined as constants in this class.
     * @return distribution capabilities encoded as a Byte.
     */
    public byte getDistribution() {
        return tokenbyte_Distribution;
      }

     public void setHasDesc(boolean isProvider) {
        tokenboolean_HasDesc = isProvider;
      }

         public boolean getHasDesc() {
        return tokenboolean_HasDesc;
      }

     public void setRemoteConnect(boolean isCustomer) {
        tokenboolean_RemoteConnect = isCustomer;
      }

         public boolean getRemoteConnect() {
        return tokenboolean_RemoteConnect;
      }

     public void setProtocol(String protocol) {
        tokenString_Protocol = protocol;
      }

         public String getProtocol() {
        return tokenString_Protocol;
      }

     public void setReliable(boolean reliable) {
        tokenboolean_Reliable = reliable;
      }

         public boolean getReliable() {
        return tokenboolean_Reliable;
      }

     public void setVersionName(String versionName) {
        tokenString_VersionName = versionName;
      }

         public String getVersionName() {
        return tokenString_VersionName;
      }

     public void setServiceHelpText(String serviceHelpText) {
        tokenString_ServiceHelpText = serviceHelpText;
      }

         public String getServiceHelpText() {
        return tokenString_ServiceHelpText;
      }

     @Override
     public void setName(String name) {
        refined_PalcomResourceDescriptor_setName(name);
        if (name != null) {
            // The node name becomes the tag plus the name, e.g. "S - printer". A non-zero error
            // code prints a message and skips the "name" value update, and a null name only sets
            // the field.
            int errCode = _node.setNodeName( getTagName()+" - "+name, null );
            if (errCode != 0) {
                System.out.println("Could not set node name: " + name + " , errcode: " + errCode);
            } else {
                _node.getValueFunc().setValue("name", name, null );
            }
        }
      } 
      public void setLocalSID(ist.palcom.resource.descriptor.LocalSID localSID) {
        refined_PalcomResourceDescriptor_setLocalSID(localSID);
        if (localSID != null) {
            // A null LocalSID clears slot 0 but leaves any earlier "localSID" value in _node
            // unchanged.
            _node.getValueFunc().setValue("localSID", localSID, null);
        }
      }
}
