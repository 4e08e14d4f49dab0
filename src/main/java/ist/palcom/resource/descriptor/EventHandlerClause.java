/*
 * Script node that ties a command name token to three children: the ServiceExp the command comes
 * from in slot 0, the CommandInfo describing it in slot 1, and a List of Actions in slot 2.
 * Parsing reads commandName from the attributes and places each child element by its type. Writing
 * emits the attribute, then the ServiceExp, the CommandInfo and the actions, in that order.
 * Through Define_CommandInfo_ci it answers the inherited attribute ci with its CommandInfo for any
 * child that asks. Pretty printing and getChildArray show only the actions.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.io.PrintStream;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reacts to the command named CommandName coming from ServiceExp by running the actions in order.
 * The CommandInfo describes the command, and the actions' parameter uses are resolved against it.
 * @node EventHandlerClause : PRDData ::= <CommandName> ServiceExp CommandInfo Action*;
 */
public class EventHandlerClause extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    EventHandlerClause node = (EventHandlerClause)super.clone();
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      EventHandlerClause node = (EventHandlerClause)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    EventHandlerClause res = (EventHandlerClause)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Object[] getChildArray() {
    // Returns null rather than an empty array when there are no actions.
    return getNumAction() > 0 ? getActionList().getChildArray() : null;
  }
  public String getTagName() {
    return "EventHandlerClause";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "commandName", getCommandName());
    // ServiceExp and CommandInfo must both be set before writing, or these calls throw
    // NullPointerException; the no-argument constructor leaves both slots null.
    getServiceExp().writeXMLElement(serializer);
    getCommandInfo().writeXMLElement(serializer);
    for(int i = 0; i < getNumAction(); i++)
      getAction(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    // Only the command name comes from the attributes; children are filled in afterwards through
    // addChildFromXMLElement.
    setCommandName(parser.getAttributeValue(null, "commandName"));
  }
  /**
   * Children are told apart by type; actions are appended in the order they arrive.
   */
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Any child that is neither a ServiceExp nor a CommandInfo is cast to Action, so an unexpected
    // type throws ClassCastException; a second ServiceExp or CommandInfo replaces the first.
    if(child instanceof ServiceExp)
      setServiceExp((ServiceExp)child);
    else if(child instanceof CommandInfo)
      setCommandInfo((CommandInfo)child);
    else
      addAction((Action)child);
  }
  public EventHandlerClause() {
    // Slots 0 and 1 start empty and slot 2 starts with an empty List, so addAction works at once,
    // but getServiceExp and getCommandInfo return null until they are set.
    setChild(null, 0);
    setChild(null, 1);
    setChild(new List(), 2);
  }
  public EventHandlerClause(String p0, ServiceExp p1, CommandInfo p2, List p3) {
    setCommandName(p0);
    setChild(p1, 0);
    setChild(p2, 1);
    setChild(p3, 2);
  }
  protected int numChildren() {
    return 3;
  }
  private String tokenString_CommandName;
  public void setCommandName(String value) {
    tokenString_CommandName = value;
  }
  public String getCommandName() {
    return tokenString_CommandName;
  }
  public void setServiceExp(ServiceExp node) {
    setChild(node, 0);
  }
  public ServiceExp getServiceExp() {
    return (ServiceExp)getChild(0);
  }
  public ServiceExp getServiceExpNoTransform() {
    return (ServiceExp)getChildNoTransform(0);
  }
  public void setCommandInfo(CommandInfo node) {
    setChild(node, 1);
  }
  public CommandInfo getCommandInfo() {
    return (CommandInfo)getChild(1);
  }
  public CommandInfo getCommandInfoNoTransform() {
    return (CommandInfo)getChildNoTransform(1);
  }
  public void setActionList(List list) {
    setChild(list, 2);
  }
  public int getNumAction() {
    return getActionList().getNumChild();
  }
  public Action getAction(int i) {
    return (Action)getActionList().getChild(i);
  }
  public void addAction(Action node) {
    List list = getActionList();
    list.setChild(node, list.getNumChild());
  }
  public void setAction(Action node, int i) {
    List list = getActionList();
    list.setChild(node, i);
  }
  public List getActionList() {
    return (List)getChild(2);
  }
  public List getActionListNoTransform() {
    return (List)getChildNoTransform(2);
  }
  /**
   * The command handled here is the CommandInfo of everything inside the clause.
   * @attribute inh
   */
  public CommandInfo Define_CommandInfo_ci(ASTNode caller, ASTNode child) {
    // Both arguments are ignored, so every child that asks, whether the ServiceExp, the
    // CommandInfo or an action, gets the same CommandInfo.
    return getCommandInfo();
  }
  /**
   * Only the actions are printed inside the braces; the source and the command are in the label.
   */
  void pp(PrintStream ppStream, String indent) {
    ppStream.println(indent + getPrettyString() + " {");
    // Each action is indented one level deeper than the clause.
    for(int i = 0; i < getNumAction(); i++)
      getAction(i).pp(ppStream, indent + getIndent());
    ppStream.println(indent + "}");
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * Example: "when HEARTRATE from SaturimeterService".
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    // Needs a ServiceExp: with none set, this line throws NullPointerException, and the visited
    // flag stays set until flushCache.
    String getAssemblyLabel_value = "when " + getCommandName() + " from " + getServiceExp().getAssemblyLabel();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  protected boolean encloseInBraces_visited = false;
  public boolean encloseInBraces() {
    if(encloseInBraces_visited)
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBraces_visited = true;
    boolean encloseInBraces_value = true;
    encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
}
