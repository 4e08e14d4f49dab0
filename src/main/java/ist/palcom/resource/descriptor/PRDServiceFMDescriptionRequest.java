package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Request for a service description, tag "SDQ", naming the wanted service by its LocalSID at child
 * 0.
 */
public class PRDServiceFMDescriptionRequest extends Request implements Cloneable {
  
  @Override
  public void flushCache()
  {
    super.flushCache();
  }
/**
   * Creates a shallow clone of this node
   * @return A copy of this node
   */
  @Override
  public Object clone() throws CloneNotSupportedException{
    PRDServiceFMDescriptionRequest node = (PRDServiceFMDescriptionRequest)super.clone();
    return node;
  }

  /**
   * returns a copy of this node, shallow copy
   * @return A copy of this node
   */
  @Override
  public ASTNode copy(){
    try{
      PRDServiceFMDescriptionRequest node = (PRDServiceFMDescriptionRequest)clone();
      if(children != null) 
        node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e){
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }

  /**
   * Creates a subtree copy of this node
   * @return A subtree copy of this node
   */
  @Override
  public ASTNode fullCopy(){
    PRDServiceFMDescriptionRequest res = (PRDServiceFMDescriptionRequest)copy();
    for(int i = 0; i < getNumChild(); i++){
      ASTNode node = getChildNoTransform(i);
      if(node != null)
        node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

        
	@Override
	public String getTagName() {
		return "SDQ";
	}
	
	@Override
	public void initializeFromElement(XmlPullParser parser) {
		// Always installs a new LocalSID with no device ID; its part ID is null when "ls" is
		// absent.
		this.setLocalSID(new LocalSID(null, parser.getAttributeValue(null, "ls")));
	}
	
	@Override
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, this.getTagName());
		// Only the service part ID is sent, and the attribute is omitted when it is null.
		if(this.getLocalSID() != null && this.getLocalSID().getServicePartID() != null)
			serializer.attribute(null, "ls", this.getLocalSID().getServicePartID());
	    serializer.endTag(null, this.getTagName());
	}

     public PRDServiceFMDescriptionRequest() {
        super();


        // Reserves child slot 0 with no LocalSID yet, matching numChildren() of 1.
        setChild(null, 0);

    }

     public PRDServiceFMDescriptionRequest(ist.palcom.resource.descriptor.LocalSID LocalSID) {
        setChild(LocalSID, 0);
    }

    /**
     * The only child is the LocalSID at position 0.
     */
    @Override
    protected int numChildren() {
        return 1;
    }
    
     public void setLocalSID(LocalSID node) {
        setChild(node, 0);
      } /**
     * Retrieves the child representing the requested LocalSID.
     * @return The child node representing the LocalSID.
     */
    public LocalSID getLocalSID() {
        return (LocalSID) getChild(0);
      }

    public LocalSID getLocalSIDNoTransform() {
        return (LocalSID) getChildNoTransform(0);
      }
	
}
