package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Answer to a service description request, tag "SDA", carrying at most one description at child 0.
 */
public class PRDServiceFMDescriptionReply extends Reply implements Cloneable {
  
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
    PRDServiceFMDescriptionReply node = (PRDServiceFMDescriptionReply)super.clone();
    return node;
  }

  /**
   * returns a copy of this node, shallow copy
   * @return A copy of this node
   */
  @Override
  public ASTNode copy(){
    try{
      PRDServiceFMDescriptionReply node = (PRDServiceFMDescriptionReply)clone();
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
    PRDServiceFMDescriptionReply res = (PRDServiceFMDescriptionReply)copy();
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
		return "SDA";
	}
	
	/**
	 * The reply has no attributes of its own; its content arrives through addChildFromXMLElement.
	 */
	@Override
	public void initializeFromElement(XmlPullParser parser) {
	}
	
	@Override
	public void addChildFromXMLElement(XMLRepresentable child){
		// A later description replaces an earlier one; other child elements are ignored.
		if(child instanceof PRDServiceFMDescription)
			this.setPRDServiceFMDescription((PRDServiceFMDescription)child);
	}
	
	@Override
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, this.getTagName());
		
		// Without a description an empty SDA element is written.
		if (this.getPRDServiceFMDescription() != null)
			this.getPRDServiceFMDescription().writeXMLElement(serializer);
		
		serializer.endTag(null, this.getTagName());
	}

     public PRDServiceFMDescriptionReply() {
        super();


        setChild(null, 0);

    }

     public PRDServiceFMDescriptionReply(ist.palcom.resource.descriptor.PRDServiceFMDescription PRDServiceFMDescription) {
        setChild(PRDServiceFMDescription, 0);
    }

    /**
     * The only child is the PRDServiceFMDescription at position 0.
     */
    @Override
    protected int numChildren() {
        return 1;
    }
    
     public void setPRDServiceFMDescription(PRDServiceFMDescription node) {
        setChild(node, 0);
      } /**
     * Retrieves the child representing the PRDServiceFMDescription.
     * @return The child node representing the PRDServiceFMDescription.
     */
    public PRDServiceFMDescription getPRDServiceFMDescription() {
        return (PRDServiceFMDescription) getChild(0);
      }

    public PRDServiceFMDescription getPRDServiceFMDescriptionNoTransform() {
        return (PRDServiceFMDescription) getChildNoTransform(0);
      } /**
     * The contained description has no parent service; other children
     * ask the parent node.
     */
    @Override
    public Service Define_Service_parentService(ASTNode caller, ASTNode child) {
        if (caller == getPRDServiceFMDescriptionNoTransform()) {
            return null;
        }
  
  // Passes itself as the caller so the parent can tell which subtree is asking.
  return getParent().Define_Service_parentService(this, caller);
    }
}
