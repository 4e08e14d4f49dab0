/*
 * Describes a group: an ID and help text held as token fields, plus a List of child ControlInfo in
 * slot 0. createInstance turns the description into a Group whose children are instances created
 * from each child info, in order. equals compares recursively: the inherited check, then child
 * count, then children pairwise. Serializing writes a "GI" element whose start tag and attributes
 * come from the superclass, with the children inside. setID and setHelp also rename the associated
 * _node. lookupCommand searches the children for a CommandInfo.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;

public class GroupInfo extends ControlInfo implements Cloneable {
  /**
   * Clears the label flag and replaces the set of in-progress command ids.
   */
  public void flushCache() {
    super.flushCache();
    getBrowserLabel_visited = false;
    lookupCommand_String_visited = new HashSet(4);
  }
  public Object clone() throws CloneNotSupportedException {
    GroupInfo node = (GroupInfo)super.clone();
    node.getBrowserLabel_visited = false;
    node.lookupCommand_String_visited = new HashSet(4);
    return node;
  }
  public ASTNode copy() {
      try {
        GroupInfo node = (GroupInfo)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    GroupInfo res = (GroupInfo)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Yields null when no list is installed, otherwise the list's child array.
   */
  public Object[] getChildArray() {
	  if(getControlInfoList() != null)
	  	return getControlInfoList().getChildArray();
	  	return null;
  }
  /**
   * After super(id, null), slot 0 is filled with a fresh list and its parent is set explicitly.
   */
  public GroupInfo(String id) {
    super(id, null);
    setChild(new List(), 0);
    getChildNoTransform(0).setParent(this);
  }
  /**
   * The new Group holds this same GroupInfo object as its info. Each child is built by the child
   * info's own createInstance, so nested groups expand recursively.
   */
  public ControlItem createInstance() {
    Group instance = new Group(this, new List());
    for (int i = 0; i < getNumControlInfo(); i++) {
      instance.addControlItem(getControlInfo(i).createInstance());
    }
    return instance;
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    return equals(data);
  }
  /**
   * Children are compared pairwise by position, so the same children in a different order are
   * unequal. Anything that is not a GroupInfo, or that the inherited check rejects, is unequal.
   */
  public boolean equals(Object o) {
    if (!super.equals(o)) {
      return false;
    } else if (o instanceof GroupInfo) {
      GroupInfo g = (GroupInfo)o;
      if (g.getNumControlInfo() != getNumControlInfo()) {
        return false;
      }
      for (int i = 0; i < getNumControlInfo(); i++) {
        if (!g.getControlInfo(i).equals(getControlInfo(i))) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }
 
	public String getTagName() {
		return "GI";
	}

	public void addChildFromXMLElement(XMLRepresentable asciiNode)
	{
		addControlInfo((ControlInfo) asciiNode);
	}

	/**
	 * Uses the same "GI" name for the end tag as for the start tag, and writes the children in
	 * list order between them.
	 */
	public void writeXMLElement(KXmlSerializer s) throws IOException 
	{
		writeStartTagAndAttributes(s);
		for(int i=0; i < getNumControlInfo(); i++) {
			getControlInfo(i).writeXMLElement(s);
		}
		s.endTag(null, getTagName());
	}
	
  public GroupInfo() {
    setChild(new List(), 0);
  }
  /**
   * setID runs before setHelp, so a non-null help text decides the node name set here.
   */
  public GroupInfo(String p0, String p1, List p2) {
    setID(p0);
    setHelp(p1);
    setChild(p2, 0);
  }
  protected int numChildren() {
    return 1;
  }
  private String tokenString_ID;
  public void refined_PalcomResourceDescriptor_setID(String value) { tokenString_ID = value; }
  public String getID() {
    return tokenString_ID;
  }
  private String tokenString_Help;
  public void refined_PalcomResourceDescriptor_setHelp(String value) { tokenString_Help = value; }
  public String getHelp() {
    return tokenString_Help;
  }
  public void setControlInfoList(List list) {
    setChild(list, 0);
  }
  public int getNumControlInfo() {
    return getControlInfoList().getNumChild();
  }
  public ControlInfo getControlInfo(int i) {
    return (ControlInfo)getControlInfoList().getChild(i);
  }
  public void addControlInfo(ControlInfo node) {
    List list = getControlInfoList();
    list.setChild(node, list.getNumChild());
  }
  public void setControlInfo(ControlInfo node, int i) {
    List list = getControlInfoList();  
    list.setChild(node, i);
  }
  public List getControlInfoList() {
    return (List)getChild(0);
  }
  public List getControlInfoListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  /**
   * Stores the ID. A non-null ID also renames _node, so ID "lamp" gives "GI - lamp". A null ID
   * clears the token but keeps the node's current name.
   */
  public void setID(String ID) {
    refined_PalcomResourceDescriptor_setID(ID); 
	    if (ID != null) {
	    	this._node.setNodeName(this.getTagName() + " - " + ID, null);
	    }
	}
  /**
   * Works like setID, so whichever of the two last received a non-null value decides the node
   * name.
   */
  public void setHelp(String help) { 
    refined_PalcomResourceDescriptor_setHelp(help); 
    if (help != null) {
    	this._node.setNodeName(this.getTagName() + " - " + help, null);
	}
  }
  protected boolean getBrowserLabel_visited = false;
  public String getBrowserLabel() {
    if(getBrowserLabel_visited)
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
    getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
  /**
   * Falls back to "GroupInfo" when there is no ID.
   */
  private String getBrowserLabel_compute() {  return getID() == null ? "GroupInfo" : getID();  }
  protected Set lookupCommand_String_visited = new HashSet(4);
  /**
   * The guard is keyed by id: a repeated lookup of the same id while one is running on this node
   * throws, while other ids are allowed.
   */
  public ControlInfo lookupCommand(String id) {
    Object _parameters = id;
    if(lookupCommand_String_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupCommand in class: ");
    lookupCommand_String_visited.add(_parameters);
    ControlInfo lookupCommand_String_value = lookupCommand_compute(id);
    lookupCommand_String_visited.remove(_parameters);
    return lookupCommand_String_value;
  }
  /**
   * Returns the first child result that is a CommandInfo. A result of any other type is skipped
   * and the search continues. null means no match.
   */
  private ControlInfo lookupCommand_compute(String id) {
    for (int i = 0; i < getNumControlInfo(); i++) {
      ControlInfo ci = getControlInfo(i).lookupCommand(id);
      if (ci instanceof CommandInfo) {
        return ci;
      }
    }
    return null;
  }
}
