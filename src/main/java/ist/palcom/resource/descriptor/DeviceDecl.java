/*
 * Declares a named device inside an assembly, with child 0 holding an Identifier name and child 1
 * holding a DeviceAddress. XML input arrives through addChildFromXMLElement, which fills the slots
 * by child type. writeXMLElement writes both parts back inside a DeviceDecl tag. addToAssembly and
 * removeFromAssembly edit the assembly's device list and then call resetTree. Lookup by address or
 * by name returns this declaration or null, and getErrorList reports an unbound address.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.Assembly;
import ist.palcom.assemblies.SemanticError;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class DeviceDecl extends PRDData implements Cloneable {
  /**
   * Clears the flags and argument sets after the superclass flush so no attribute stays marked as
   * in progress.
   */
  public void flushCache() {
    super.flushCache();
    lookupDevice_DeviceAddress_visited = new HashSet(4);
    lookupDevice_Identifier_visited = new HashSet(4);
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
    prettyPrintChildren_visited = false;
    getPrettyString_visited = false;
    av_visited = false;
  }

  /**
   * Assigns new guard sets so the clone does not share in-progress marks with the original.
   */
  public Object clone() throws CloneNotSupportedException {
    DeviceDecl node = (DeviceDecl) super.clone();
    node.lookupDevice_DeviceAddress_visited = new HashSet(4);
    node.lookupDevice_Identifier_visited = new HashSet(4);
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    node.prettyPrintChildren_visited = false;
    node.getPrettyString_visited = false;
    node.av_visited = false;
    return node;
  }

  public ASTNode copy() {
    try {
      DeviceDecl node = (DeviceDecl) clone();
      if (children != null) node.children = (ASTNode[]) children.clone();
      return node;
    }
    catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }

  /**
   * Recursively copies every non-null child into the shallow copy's own children array.
   */
  public ASTNode fullCopy() {
    DeviceDecl res = (DeviceDecl) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if (node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

  
  //For XML serializable
   public  String getIDforEditing()
    {
    	return getNameID().getID();
    }
    
  public boolean updateIDfromEditor(String id)
	{
	  // Writes the ID only when it differs and reports whether a change was made. With a current
	  // ID "tv", passing "tv" returns false, while passing "radio" sets it and returns true.
	  if(!getNameID().getID().equals(id)){
		  	  getNameID().setID(id);
		  	  return true;
		  	}
	   return false;
	   
	}
  
  	public  Object[] getChildArray()
   {
   	// Exposes only the address as a child, not the name.
   	return new Object[] {getDeviceAddress()};
   }

  public String getTagName()
	{
  	return "DeviceDecl";
	}
	
	/**
	 * The name is written before the device ID. When reading back, child type rather than position
	 * decides which slot is filled.
	 */
	public void writeXMLElement(KXmlSerializer serializer) throws IOException
	{
		serializer.startTag(null, getTagName());
		getNameID().writeXMLElement(serializer);
		getDeviceAddress().writeXMLElement(serializer);
		serializer.endTag(null, getTagName());
	}

	/**
	 * No attributes are read here. Content comes in through addChildFromXMLElement.
	 */
	public void initializeFromElement(XmlPullParser parser)
	{
	}

	/**
	 * An Identifier becomes the name, and a DeviceID is wrapped in a new DeviceAddress. A later
	 * child of the same type replaces the earlier one, and other types are ignored.
	 */
	public void addChildFromXMLElement(XMLRepresentable child)
	{
		if(child instanceof Identifier)
		{
			setNameID((Identifier)child);
		
		}
		else if(child instanceof DeviceID )
		{
			setDeviceAddress(new DeviceAddress((DeviceID) child));
		}
		
		
	}
	
	public void addToAssembly(Assembly a)
	{
		// Appends to the assembly version's device list and then calls resetTree on that version.
		PRDAssemblyVer ai = a.assemblyVer;
		ai.getDevices().addDeviceDecl(this);
		ai.resetTree();
	}

	public void removeFromAssembly(Assembly a)
	{
		PRDAssemblyVer ai = a.assemblyVer;
		// Finds the entry by name, so whichever declaration has an equal name is removed, then
		// resets the tree.
		ai.getDevices().lookupDevice(this.getNameID()).remove();
		ai.resetTree();
	} 

  /**
   * Both slots start empty. getErrorList, writeXMLElement and the lookups dereference them, so a
   * name and an address must be set first.
   */
  public DeviceDecl() {
    super();

    setChild(null, 0);
    setChild(null, 1);

  }

  public DeviceDecl(Identifier p0, DeviceAddress p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }

  protected int numChildren() {
    return 2;
  }

  public void setNameID(Identifier node) {
    setChild(node, 0);
  }

  public Identifier getNameID() {
    return (Identifier) getChild(0);
  }

  public Identifier getNameIDNoTransform() {
    return (Identifier) getChildNoTransform(0);
  }

  public void setDeviceAddress(DeviceAddress node) {
    setChild(node, 1);
  }

  public DeviceAddress getDeviceAddress() {
    return (DeviceAddress) getChild(1);
  }

  public DeviceAddress getDeviceAddressNoTransform() {
    return (DeviceAddress) getChildNoTransform(1);
  }

  protected Set lookupDevice_DeviceAddress_visited = new HashSet(4);

  public DeviceDecl lookupDevice(DeviceAddress did) {
    Object _parameters = did;
    if (lookupDevice_DeviceAddress_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: lookupDevice in class: ");
    lookupDevice_DeviceAddress_visited.add(_parameters);
    DeviceDecl lookupDevice_DeviceAddress_value = lookupDevice_compute(did);
    lookupDevice_DeviceAddress_visited.remove(_parameters);
    return lookupDevice_DeviceAddress_value;
  }

  private DeviceDecl lookupDevice_compute(DeviceAddress did) 
  {
	  // Calls did.matches, which uses DeviceAddress.equals and so checks whether both PRDDevices
	  // are about the same entity.
	  return did.matches(getDeviceAddress()) ? this : null;
  }

  protected Set lookupDevice_Identifier_visited = new HashSet(4);

  public DeviceDecl lookupDevice(Identifier id) {
    Object _parameters = id;
    if (lookupDevice_Identifier_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: lookupDevice in class: ");
    lookupDevice_Identifier_visited.add(_parameters);
    DeviceDecl lookupDevice_Identifier_value = lookupDevice_compute(id);
    lookupDevice_Identifier_visited.remove(_parameters);
    return lookupDevice_Identifier_value;
  }

  private DeviceDecl lookupDevice_compute(Identifier id) 
  {
    // Uses Identifier.equals against this declaration's name.
    return id.equals(getNameID()) ? this : null;
  }

  protected boolean getErrorList_visited = false;

  public ArrayList getErrorList() {
    if (getErrorList_visited) throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;
    ArrayList getErrorList_value = getErrorList_compute();
    getErrorList_visited = false;
    return getErrorList_value;
  }

  /**
   * Builds a new list on each call. It holds one TYPE_ERROR when the address is an
   * UnboundDeviceAddress (for example, name "tv" gives "Unbound device tv") and is empty
   * otherwise.
   */
  private ArrayList getErrorList_compute() {
      ArrayList l = new ArrayList();
      
      if (getDeviceAddress() instanceof UnboundDeviceAddress) {
    	  l.add(new SemanticError(SemanticError.TYPE_ERROR, 
    			  "Unbound device "+getNameID().getID(),this));
      }
      
      return l;
  }

  protected boolean getAssemblyLabel_visited = false;

  public String getAssemblyLabel() {
    if (getAssemblyLabel_visited) throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }

  private String getAssemblyLabel_compute() {
      // The label comes from the name identifier.
      return getNameID().getAssemblyLabel();

  }

  protected boolean prettyPrintChildren_visited = false;

  public boolean prettyPrintChildren() {
    if (prettyPrintChildren_visited) throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    prettyPrintChildren_visited = true;
    boolean prettyPrintChildren_value = prettyPrintChildren_compute();
    prettyPrintChildren_visited = false;
    return prettyPrintChildren_value;
  }

  private boolean prettyPrintChildren_compute() {
      // Always false: this declaration's children are not pretty-printed separately.
      return false;

  }

  protected boolean getPrettyString_visited = false;

  public String getPrettyString() {
    if (getPrettyString_visited) throw new RuntimeException("Circular definition of attr: getPrettyString in class: ");
    getPrettyString_visited = true;
    String getPrettyString_value = getPrettyString_compute();
    getPrettyString_visited = false;
    return getPrettyString_value;
  }

  private String getPrettyString_compute() {
      // Appends " : " and the address's toString, which is the PRDDevice text, to the inherited
      // pretty string.
      return super.getPrettyString()+" : "+getDeviceAddress();
  }

  protected boolean av_visited = false;

  public PRDAssemblyVer av() {
    if (av_visited) throw new RuntimeException("Circular definition of attr: av in class: ");
    av_visited = true;
    // Asks the parent for the assembly version, passing this node as the caller.
    PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
    av_visited = false;
    return av_value;
  }

}
