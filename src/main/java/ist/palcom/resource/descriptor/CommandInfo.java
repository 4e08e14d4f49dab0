/*
 * Describes a command as a tree node. The id and help come from ControlInfo, the direction is a
 * token kept here, and child 0 is the list of parameter infos. It builds live Command instances,
 * compares by value, and reads and writes itself as a CmdI element whose parameter infos are
 * nested elements. Each lookup tracks the ids currently being looked up, so a lookup that
 * re-enters itself for the same id throws rather than loops.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * The static description of a command: its id, help, direction ("in" or "out") and the
 * descriptions of its parameters.
 * @node CommandInfo : ControlInfo ::= <id> <help> <direction> ParamInfo*;
 */
public class CommandInfo extends ControlInfo implements Cloneable {
  public void flushCache() {
    super.flushCache();
    // Replacing the sets drops every id still marked as in progress, so no later lookup is
    // reported as circular because of it.
    lookupParam_String_visited = new HashSet(4);
    lookupCommand_String_visited = new HashSet(4);
  }
  public Object clone() throws CloneNotSupportedException {
    CommandInfo node = (CommandInfo)super.clone();
    // Without new sets the clone would share the original's, and a lookup running on one would
    // look circular to the other.
    node.lookupParam_String_visited = new HashSet(4);
    node.lookupCommand_String_visited = new HashSet(4);
    return node;
  }
  public ASTNode copy() {
      try {
        CommandInfo node = (CommandInfo)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    CommandInfo res = (CommandInfo)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public CommandInfo(String id, String direction) {
    super(id, null);
    setChild(new List(), 0);
    // The parameter list starts empty and is given this node as its parent explicitly.
    getChildNoTransform(0).setParent(this);
    setDirection(direction);
  }
  /**
   * The new Command holds this very info object and one fresh Param per parameter info.
   */
  public ControlItem createInstance() {
    // The instance holds this info object itself, not a copy; with three parameter infos it gets
    // three new Params in the same order.
    Command instance = new Command(this, new List());
    for (int i = 0; i < getNumParamInfo(); i++) {
      instance.addParam((Param)getParamInfo(i).createInstance());
    }
    return instance;
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    return equals(data);
  }
  public boolean equals(Object o) {
    if (!super.equals(o) || !(o instanceof CommandInfo)) {
      return false;
    }
    CommandInfo c = (CommandInfo)o;
    // Counts are compared first so that the loop below can index both lists by the same position.
    if (!PRDData.safeEqual(c.getDirection(), getDirection()) || c.getNumParamInfo() != getNumParamInfo()) {
      return false;
    }
    for (int i = 0; i < getNumParamInfo(); i++) {
      // Order matters: the same parameter infos in a different order make the two infos unequal.
      if (!c.getParamInfo(i).equals(getParamInfo(i))) {
        return false;
      }
    }
    return true;
  }
  public String getTagName() {
    return "CmdI";
  }
  public void initializeFromElement(XmlPullParser parser) {
    super.initializeFromElement(parser);
    // An element without a direction attribute leaves the direction null.
    setDirection(parser.getAttributeValue(null, "direction"));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Every nested element is taken as a parameter info; any other type fails the cast.
    addParamInfo((ParamInfo)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    writeStartTagAndAttributes(serializer);
    // The direction attribute has to be emitted before the first nested parameter element, because
    // an XML serializer accepts attributes only while the start tag is still open. A null
    // direction is left out and reads back as null.
    if (getDirection() != null)
      serializer.attribute(null, "direction", getDirection());
    for (int i = 0; i < getNumParamInfo(); i++) {
      getParamInfo(i).writeXMLElement(serializer);
    }
    serializer.endTag(null, getTagName());
  }
  public CommandInfo() {
    setChild(new List(), 0);
  }
  public CommandInfo(String p0, String p1, String p2, List p3) {
    setID(p0);
    setHelp(p1);
    setDirection(p2);
    setChild(p3, 0);
  }
  protected int numChildren() {
    return 1;
  }
  private String tokenString_Direction;
  public String getDirection() {
    return tokenString_Direction;
  }
  public void setDirection(String direction) {
    tokenString_Direction = direction;
    if (direction != null) {
      _node.getValueFunc().setValue("direction", direction, null);
    }
  }
  public void setParamInfoList(List list) {
    setChild(list, 0);
  }
  public int getNumParamInfo() {
    return getParamInfoList().getNumChild();
  }
  public ParamInfo getParamInfo(int i) {
    return (ParamInfo)getParamInfoList().getChild(i);
  }
  public void addParamInfo(ParamInfo node) {
    List list = getParamInfoList();
    list.setChild(node, list.getNumChild());
  }
  public void setParamInfo(ParamInfo node, int i) {
    List list = getParamInfoList();
    list.setChild(node, i);
  }
  public List getParamInfoList() {
    return (List)getChild(0);
  }
  public List getParamInfoListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  protected Set lookupParam_String_visited = new HashSet(4);
  public ParamInfo lookupParam(String id) {
    Object _parameters = id;
    // The guard is per id: looking up another id while this one is in progress is allowed, but the
    // same id again throws.
    if(lookupParam_String_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupParam in class: ");
    lookupParam_String_visited.add(_parameters);
    ParamInfo lookupParam_String_value = lookupParam_compute(id);
    lookupParam_String_visited.remove(_parameters);
    return lookupParam_String_value;
  }
  /**
   * The first parameter info with the given id, or null.
   */
  private ParamInfo lookupParam_compute(String id) {
    for (int i = 0; i < getNumParamInfo(); i++) {
      // Each parameter info answers for the id itself; the first non-null answer in list order is
      // returned, and later matches are ignored.
      ParamInfo pi = getParamInfo(i).lookupParam(id);
      if (pi != null) {
        return pi;
      }
    }
    return null;
  }
  protected Set lookupCommand_String_visited = new HashSet(4);
  public ControlInfo lookupCommand(String id) {
    Object _parameters = id;
    if(lookupCommand_String_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupCommand in class: ");
    lookupCommand_String_visited.add(_parameters);
    ControlInfo lookupCommand_String_value = lookupCommand_compute(id);
    lookupCommand_String_visited.remove(_parameters);
    return lookupCommand_String_value;
  }
  private ControlInfo lookupCommand_compute(String id) {
    // Only this command's own id matches; its parameters are not searched here.
    return id.equals(getID()) ? this : null;
  }
}
