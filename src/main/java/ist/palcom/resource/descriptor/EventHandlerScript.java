/*
 * Pairs a variable list (slot 0) with an event handler list (slot 1). Both are written in that
 * order inside an EventHandlerScript element, and both are filled from parsed XML children
 * according to each child's runtime type. lookupVariable asks each variable declaration in order
 * and returns the first non-null answer. A per-name set of lookups in progress makes a repeated
 * lookup of the same name throw. The constant label and brace flag use single visited flags, and
 * flushCache and clone reset all these guards.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class EventHandlerScript extends PRDData implements Cloneable {
  /**
   * Replaces the set of in-progress names with a new empty one and clears both flags.
   */
  public void flushCache() {
    super.flushCache();
    lookupVariable_String_visited = new HashSet(4);
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
  }
  /**
   * super.clone would leave the clone sharing the original's in-progress set, so a lookup running
   * on one node would look like a cycle on the other. Each clone therefore gets a new set.
   */
  public Object clone() throws CloneNotSupportedException {
    EventHandlerScript node = (EventHandlerScript)super.clone();
    node.lookupVariable_String_visited = new HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
        EventHandlerScript node = (EventHandlerScript)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    EventHandlerScript res = (EventHandlerScript)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "EventHandlerScript";
  }
  /**
   * Both children are dereferenced, so variables and event handlers must both be set before
   * writing. A node from the no-argument constructor that was never filled throws
   * NullPointerException.
   */
  public void writeXMLElement(KXmlSerializer s) throws IOException {
    s.startTag(null, getTagName());
    getVariables().writeXMLElement(s);
    getEventHandlers().writeXMLElement(s);
    s.endTag(null, getTagName());
  }

  public void initializeFromElement(XmlPullParser parser) {
  }

  /**
   * A later VariableList or EventHandlerList replaces an earlier one of the same type. Any other
   * child type is printed to stdout and dropped.
   */
  public void addChildFromXMLElement(XMLRepresentable asciiNode) {
      if(asciiNode instanceof VariableList)
    	  setVariables((VariableList)asciiNode);
      else if(asciiNode instanceof EventHandlerList)
    	  setEventHandlers((EventHandlerList)asciiNode);
      else
    	  System.out.println("EventHandlerScript.addChild... :"+asciiNode);
  }
 
  /**
   * Both slots start null and must be filled through the setters or XML parsing.
   */
  public EventHandlerScript() {
    setChild(null, 0);
    setChild(null, 1);
  }
  public EventHandlerScript(VariableList p0, EventHandlerList p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setVariables(VariableList node) {
    setChild(node, 0);
  }
  public VariableList getVariables() {
    return (VariableList)getChild(0);
  }
  public VariableList getVariablesNoTransform() {
    return (VariableList)getChildNoTransform(0);
  }
  public void setEventHandlers(EventHandlerList node) {
    setChild(node, 1);
  }
  public EventHandlerList getEventHandlers() {
    return (EventHandlerList)getChild(1);
  }
  public EventHandlerList getEventHandlersNoTransform() {
    return (EventHandlerList)getChildNoTransform(1);
  }
  protected Set lookupVariable_String_visited = new HashSet(4);
  /**
   * The guard is keyed by name. Looking up "x" while a lookup of "x" is already running on this
   * node throws, but looking up "y" meanwhile is allowed. The name is removed only after the
   * computation returns normally.
   */
  public VariableDecl lookupVariable(String name) {
    Object _parameters = name;
    if(lookupVariable_String_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupVariable in class: ");
    lookupVariable_String_visited.add(_parameters);
    VariableDecl lookupVariable_String_value = lookupVariable_compute(name);
    lookupVariable_String_visited.remove(_parameters);
    return lookupVariable_String_value;
  }
  /**
   * Declarations are searched in list order and the first non-null result wins. null means no
   * declaration matched. The Variables child must be set.
   */
  private VariableDecl lookupVariable_compute(String name) {  
	    for(int i=0; i < getVariables().getNumVariableDecl(); i++) {
	      VariableDecl decl = getVariables().getVariableDecl(i).lookupVariable(name);
	      if(decl != null)
	        return decl;
	    }
	    return null;
	  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * Same single-flag guard as encloseInBraces; the value is the constant "Script".
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  private String getAssemblyLabel_compute() {  return "Script";  }
  protected boolean encloseInBraces_visited = false;
  public boolean encloseInBraces() {
    if(encloseInBraces_visited)
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBraces_visited = true;
    boolean encloseInBraces_value = encloseInBraces_compute();
    encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
  private boolean encloseInBraces_compute() {  return true;  }
}
