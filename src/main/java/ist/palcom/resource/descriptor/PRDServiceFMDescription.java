package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Synthesized service description, tag "SD": LocalSID at child 0 and its ControlInfo list at child
 * 1.
 */
public class PRDServiceFMDescription extends GroupInfo implements Cloneable  {
    private String tokenString_ID;
    private String tokenString_Help;

    public PRDServiceFMDescription() {
        super();


        setChild(null, 0);
        // An empty list rather than null, so getNumControlInfo() and addControlInfo() work right
        // after construction.
        setChild(new List(), 1);

    }
  
 @Override
 public void flushCache()
  {
    super.flushCache();
    // Clears the cycle guards so that an evaluation which threw cannot keep blocking later calls.
    getAssemblyLabel_visited = false;
    getPrettyString_visited = false;
  }
/**
   * Creates a shallow clone of this node
   * @return A copy of this node
   */
  @Override
  public Object clone() throws CloneNotSupportedException{
    PRDServiceFMDescription node = (PRDServiceFMDescription)super.clone();
    // A clone must not inherit an in-progress evaluation mark from the original.
    node.getAssemblyLabel_visited = false;
    node.getPrettyString_visited = false;
    return node;
  }

  /**
   * returns a copy of this node, shallow copy
   * @return A copy of this node
   */
  @Override
  public ASTNode copy(){
    try{
      PRDServiceFMDescription node = (PRDServiceFMDescription)clone();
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
    PRDServiceFMDescription res = (PRDServiceFMDescription)copy();
    for(int i = 0; i < getNumChild(); i++){
      ASTNode node = getChildNoTransform(i);
      if(node != null)
        node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

      
	@Override
	public String getIDforEditing() {
		return this.getID();
	}

	public PRDServiceFMDescription(String id) {
		// No help text, no LocalSID and an empty ControlInfo list.
		this(id, null, null, new List());
	}

	@Override
	public ControlItem createInstance() {
		// One control item per ControlInfo, added in list order.
		ServiceProxy instance = new ServiceProxy(this, new List());
		
		for(int i=0; i < this.getNumControlInfo(); i++){
			instance.addControlItem(this.getControlInfo(i).createInstance());
		}
		
		return instance;
	}
	/**
	 * Compare two PRDServiceFMDescriptions to see if they are descriptions of the same service 
	 * @param data the <code>PRDData</code> instance we should compare to 
	 * @return true if they are about the same service
    */
	@Override
	public boolean isAboutTheSameEntityAs(PRDData data)  {
		if(data == null)
			return false;
		if (data instanceof PRDServiceFMDescription){
			PRDServiceFMDescription sd = (PRDServiceFMDescription)data;
			return PRDData.safeEqual(sd.getLocalSID(), this.getLocalSID());					
		} else {
			return false;
		}
	}
	
	/**
	 * Compare two PRDServiceFMDescriptions to see if they are identical 
	 * @param o the object we should compare to 
	 * @return true if they are the same
  */
	@Override
	public boolean equals(Object o) {
		// The inherited comparison must pass first; this class then adds only the LocalSID.
		if(!super.equals(o))
			return false;
		if (o instanceof PRDServiceFMDescription){
			PRDServiceFMDescription sd = (PRDServiceFMDescription)o;
			if(!PRDData.safeEqual(sd.getLocalSID(), this.getLocalSID())){
				return false;
			}
			return true;
		}else {
			return false;
		}
	}
   /**
     * Gets a hash code based on the Local SID and the ID.
     */
	@Override
	public int hashCode(){
		try{
			// Example: device "d1", part "sp", ID "x" hashes "d1spx". A null ID or part ID
			// concatenates as "null"; only a missing LocalSID triggers the fallback below.
			return (this.getLocalSID().getDeviceID() + this.getLocalSID().getServicePartID() + this.getID()).hashCode();               
		}
		catch(NullPointerException e){
			System.err.println("Warning! PRDServiceFMDescription.hashCode caught NullPointerException");
			return super.hashCode();
		}
		

	}
   @Override
   public String getTagName() {
      return "SD";
   }
   
   @Override
   public void initializeFromElement(XmlPullParser parser) {
      this.setID(parser.getAttributeValue(null, "id"));
      this.setHelp(parser.getAttributeValue(null, "help"));
      // Always installs a new LocalSID with no device ID; its part ID is null when "ls" is absent.
      // The inherited initialization is not run.
      this.setLocalSID(new LocalSID(null, parser.getAttributeValue(null, "ls")));
      
   }
   
   @Override
   public void addChildFromXMLElement(XMLRepresentable child){
      // ControlInfo elements are appended in document order; other child elements are ignored.
      if(child instanceof ControlInfo){
         this.addControlInfo((ControlInfo)child);
      }
   }
   
   @Override
   public void writeXMLElement(KXmlSerializer serializer) throws IOException {
      // Attributes must be written before any child element, so the tag is opened with them first.
      this.writeStartTagAndAttributes(serializer);
      for(int i = 0; i < this.getNumControlInfo(); i++)
         this.getControlInfo(i).writeXMLElement(serializer);
      
      serializer.endTag(null, this.getTagName());
   }
   
   @Override
   protected void writeStartTagAndAttributes(KXmlSerializer serializer) throws IOException {
      // Leaves the tag open; the caller writes children and must close it.
      serializer.startTag(null, this.getTagName());
      if (this.getID() != null)
         serializer.attribute(null, "id", this.getID());
      if (this.getHelp() != null)
         serializer.attribute(null, "help", this.getHelp());
      if(this.getLocalSID() != null && this.getLocalSID().getServicePartID() != null)
         serializer.attribute(null, "ls", this.getLocalSID().getServicePartID());
   }

    public PRDServiceFMDescription(String id, String help, LocalSID localSID, List controlInfoList) {
        setID(id);
        setHelp(help);
        setChild(localSID, 0);
        setChild(controlInfoList, 1);
    }

    /**
     * Children: the LocalSID at position 0 and the ControlInfo list at position 1.
     */
    @Override
    protected int numChildren() {
        return 2;
    }
    
    /**
     * Stores the ID token without updating the node.
     */
     @Override
     public void refined_PalcomResourceDescriptor_setID(String ID) {
	tokenString_ID = ID;
      }

         @Override
         public String getID() {
        return tokenString_ID;
      }

     @Override
     public void setHelp(String Help) {
        tokenString_Help = Help;
      }

         @Override
         public String getHelp() {
        return tokenString_Help;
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
        return (LocalSID) getChild(0);
      }

    public LocalSID getLocalSIDNoTransform() {
        return (LocalSID) getChildNoTransform(0);
      } /**
     * Replaces the ControlInfoList list.
     * @param list The new list node to be used as the ControlInfoList list.
     */
    @Override
    public void setControlInfoList(List list) {
        setChild(list, 1);
      } /**
     * Retrieves the number of children in the ControlInfoList list.
     * @return Number of children in the ControlInfoList list.
     */
    @Override
    public int getNumControlInfo() {
        return getControlInfoList().getNumChild();
      } /**
     * Retrieves the element at index {@code i} in the ControlInfoList list.
     * @param i Index of the element to return.
     * @return The element at position {@code i} in the ControlInfoList list.
     */
    @Override
    public ControlInfo getControlInfo(int i)
    {
        return (ControlInfo)getControlInfoList().getChild(i);
    } /**
     * Append an element to the ControlInfoList list.
     * @param node The element to append to the ControlInfoList list.
     */
    @Override
    public void addControlInfo(ControlInfo node)
    {
        List list = getControlInfoList();
        // Setting at index getNumChild() appends to the end.
        list.setChild(node, list.getNumChild());
    } /**
     * Replaces the {@code i}:th element of the ControlInfoList list.
     * @param node The element to replace the {@code i}:th element.
     * @param i Index of the element to replace, the old value will be overwritten.
     */
    @Override
    public void setControlInfo(ControlInfo node, int i) {
        List list = getControlInfoList();
        list.setChild(node, i);
    } /**
     * Retrieves the ControlInfoList list.
     * @return The node representing the ControlInfoList list.
     */
    @Override
    public List getControlInfoList() {
        return (List) getChild(1);
    } /**
     * Retrieves the ControlInfoList list.
     * <p><em>This method does not invoke AST transformations.</em></p>
     * @return The node representing the ControlInfoList list.
     */
    @Override
    public List getControlInfoListNoTransform() {
        return (List) getChildNoTransform(1);
    }

     @Override
     public void setID(String ID) {
		
        refined_PalcomResourceDescriptor_setID(ID);
        if(ID != null) {
            _node.getValueFunc().setValue("id", ID, null);
            // For ID "x" the node name becomes "SD - x". A null ID updates neither the value nor
            // the node name.
            _node.setNodeName( getTagName()+" - "+ID, null );
        }
	
      } 
      public void setLocalSID(ist.palcom.resource.descriptor.LocalSID localSID) {
        refined_PalcomResourceDescriptor_setLocalSID(localSID);
        if(localSID != null) {
            _node.getValueFunc().setValue("localSID", localSID, null);
        }
	
      }

    protected boolean getAssemblyLabel_visited = false;

    @Override
    public String getAssemblyLabel() {
        // A reentrant call on the same node means the attribute depends on itself, so it fails
        // instead of recursing endlessly.
        if (getAssemblyLabel_visited) {
            throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: " );
        }
        getAssemblyLabel_visited = true;
        String getAssemblyLabel_value = getAssemblyLabel_compute();
        // Not reached if the computation throws, in which case the flag stays set until
        // flushCache() or clone.
        getAssemblyLabel_visited = false;
        return getAssemblyLabel_value;
    }

    private String getAssemblyLabel_compute() {  
            // Falls back to the inherited label only when no ID is set.
            if (getID() != null)
    	        return getID();
             return super.getAssemblyLabel();
        
    }

    protected boolean getPrettyString_visited = false;

    @Override
    public String getPrettyString() {
        if (getPrettyString_visited) {
            throw new RuntimeException("Circular definition of attr: getPrettyString in class: " );
        }
        getPrettyString_visited = true;
        String getPrettyString_value = getPrettyString_compute();
        getPrettyString_visited = false;
        return getPrettyString_value;
    }

    private String getPrettyString_compute() {  return "Synthesized Service: " + super.getPrettyString();  }
}
