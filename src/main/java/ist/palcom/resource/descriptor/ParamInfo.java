/*
 * Describes one parameter of a resource service command as a tree node with no children, holding
 * id, help, type, name and a data reference as plain fields. The setters for id, help, type and
 * data reference also copy their values onto the shared _node. initializeFromElement and
 * writeXMLElement map the type and data reference to and from attributes of a "PI" element, using
 * -1 to mean no data reference. Attribute-style queries such as getBrowserLabel and lookupParam
 * run behind visited guards, which flushCache and clone reset.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Instances of this class gives the static properties of a 
 * parameter for a resource service command.
 * @node ParamInfo : ControlInfo ::=  <id> <help> <type> <[name]> <[dataRef:int]>;
 */

public class ParamInfo extends ControlInfo    implements Cloneable {
  
  
  
  /**
   * Resets every guard flag and the lookupParam id set, so a stale entry cannot make a later query
   * report a circular definition.
   */
  public void flushCache() {
    super.flushCache();  
    browserLabelVisited = false;
    lookupParamVisited = new HashSet(4);
    encloseInBracesVisited = false;
  }
  /**
   * Each clone starts with cleared guards and its own fresh id set, since Object.clone would
   * otherwise leave the original and the copy sharing one HashSet.
   */
  public Object clone() throws CloneNotSupportedException {
    ParamInfo node = (ParamInfo) super.clone();
    node.browserLabelVisited = false;
    node.lookupParamVisited = new HashSet(4);
    node.encloseInBracesVisited = false;
    return node;
  }
  /**
   * Makes a shallow copy: the children array is duplicated but the child nodes in it are shared.
   * If cloning fails, an error is printed and null is returned.
   */
  public ASTNode copy() {
      try {
          ParamInfo node = (ParamInfo) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Builds a deep copy on top of copy(), replacing each child slot with that child's own fullCopy
   * and keeping null slots null.
   */
  public ASTNode fullCopy() {
    ParamInfo res = (ParamInfo) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public ParamInfo(String id, String type) {
      super(id, null);
      // setID and setType are called so that the node name and the "type" value are mirrored onto
      // _node as well as stored.
      setID(id);
      setType(type);
  }
  /**
   * Construct a new ControlItem that extends the information in
   * this node in dynamic state.
   *
   * @return an instance created from this ControlInfo
   */
  public ControlItem createInstance() {
      return new Param(this);
  }
  /**
   * Sameness here means full semantic equality, so two parameters that differ only in type or data
   * reference count as different entities.
   */
  public boolean isAboutTheSameEntityAs(PRDData data) {
      return this.equals(data);
  }
  /**
   * Compare this object for semantic equivalence with another.
   *
   * @param o the other object
   * @return true if the other object is semantically equivalent
   */
  public boolean equals(Object o) {
      // The inherited comparison runs first, and only if it passes are the type and data reference
      // compared, so both must also match.
      if (!super.equals(o))
      {
          return false;
      }
      else
      {
          if (o instanceof ParamInfo) {
              ParamInfo p = (ParamInfo)o;
              if (!PRDData.safeEqual(p.getType(), this.getType()))
              {
                  return false;
              }
              if (p.getDataRef() != this.getDataRef())
              {
                  return false;
              }
              return true;
          } else {
              return false;
          }
      }
  }
  
  public String getTagName()
  {
  	return "PI";
  }
  
  public void initializeFromElement(XmlPullParser parser)
  {
  	super.initializeFromElement(parser);
  	// An absent type attribute is passed through as null, and setType then stores null without
  	// updating _node.
  	setType(parser.getAttributeValue(null, "type"));
	final String dataRef = parser.getAttributeValue(null, "dataRef");
	// A missing dataRef becomes -1, the same marker writeXMLElement uses to leave the attribute
	// out. So dataRef="3" reads as 3 and is written back as "3", while an element with no dataRef
	// comes back with none. A non-numeric value makes Integer.parseInt throw
	// NumberFormatException.
	if (dataRef == null)
	{
		setDataRef(-1);
	}
	else
	{
		setDataRef(Integer.parseInt(dataRef));
	}
  }
  
  public void writeXMLElement(KXmlSerializer serializer) throws IOException
  {
  	writeStartTagAndAttributes(serializer);
  	serializer.attribute(null, "type", getType());
  	if (getDataRef() != -1)
  	{
  		serializer.attribute(null, "dataRef", Integer.toString(getDataRef()));
  	}
    serializer.endTag(null, getTagName());
  }
  
  public ParamInfo() {
  }
  /**
   * help is set after id, so when both are non-null the node name ends up as the help label. For
   * example, id "vol" with help "Volume" leaves "PI - Volume".
   */
  public ParamInfo(String id, String help, String type, String name, int dataRef) {
    setID(id);
    setHelp(help);
    setType(type);
    setName(name);
    setDataRef(dataRef);
  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_id;
  public void refined_PalcomResourceDescriptor_setID(String value) {
    this.tokenString_id = value;
  }
  public String getID() {
    return tokenString_id;
  }
  private String tokenString_help;
  public void refined_PalcomResourceDescriptor_setHelp(String value) {
    this.tokenString_help = value;
  }
  public String getHelp() {
    return tokenString_help;
  }
  private String tokenString_type;
  public void refined_PalcomResourceDescriptor_setType(String value) {
    this.tokenString_type = value;
  }
  public String getType() {
    return tokenString_type;
  }
  private String tokenString_name;
  public void setName(String value) {
    this.tokenString_name = value;
  }
  public String getName() {
    return tokenString_name;
  }
  private int tokenint_dataRef;
  public void refined_PalcomResourceDescriptor_setDataRef(int value) {
    this.tokenint_dataRef = value;
  }
  public int getDataRef() {
    return tokenint_dataRef;
  }
  /**
   * Stores the id and, when it is not null, renames _node to the tag plus the id, e.g. "PI - vol".
   */
  public void setID(String ID) {
    refined_PalcomResourceDescriptor_setID(ID);
    if (ID!=null) {
      _node.setNodeName(getTagName() + " - " + ID, null);
    }    
  }
  /**
   * Writes the same node name as setID, so whichever of the two runs last with a non-null value
   * decides the label.
   */
  public void setHelp(String help) {
    refined_PalcomResourceDescriptor_setHelp(help);
    if (help!=null) {
      _node.setNodeName(getTagName() + " - " + help, null);
    }    
  }
  public void setType(String type) {
    refined_PalcomResourceDescriptor_setType(type);
    if (type!=null) {
      _node.getValueFunc().setValue("type", type, null);
    }    
  }
  /**
   * Unlike setType, this always pushes the value to _node, including the -1 marker.
   */
  public void setDataRef(int ref) {
    refined_PalcomResourceDescriptor_setDataRef(ref);
    _node.getValueFunc().setValue("data ref", new Integer(ref), null);
  }
  protected boolean browserLabelVisited = false;
  /**
   * Throws if called again while a computation is already under way; the flag is cleared after
   * computing so that later calls work.
   */
  public String getBrowserLabel() {
    if(browserLabelVisited)
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    browserLabelVisited = true;
    String value = computeBrowserLabel();
    browserLabelVisited = false;
    return value;
  }
  /**
   * Joins id and type, e.g. "vol : int"; a null part shows as "null".
   */
  private String computeBrowserLabel() {
        return getID() + " : " + getType();
    }
  /**
   * Holds the ids whose lookup is in progress, so only a re-entry with the same id counts as
   * circular.
   */
  protected Set lookupParamVisited = new HashSet(4);
  public ParamInfo lookupParam(String id) {
    Object _parameters = id;
    if(lookupParamVisited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupParam in class: ");
    lookupParamVisited.add(_parameters);
    ParamInfo value = computeLookupParam(id);
    lookupParamVisited.remove(_parameters);
    return value;
  }
  /**
   * Matches only this parameter's own id; a null id throws NullPointerException from equals.
   */
  private ParamInfo computeLookupParam(String id) {
        if(id.equals(getID())) {
            return this;
        }
        return null;
    }
  protected boolean encloseInBracesVisited = false;
  /* Should arguments be enclosed in braces in string representation of command */
  public boolean encloseInBraces() {
    if(encloseInBracesVisited)
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBracesVisited = true;
    boolean value = computeEncloseInBraces();
    encloseInBracesVisited = false;
    return value;
  }
  /**
   * Parameters of this kind never ask for braces.
   */
  private boolean computeEncloseInBraces() {
        return false;
    }
}
