/*
 * Holds an ordered list of event handler clauses as its single child (slot 0, a List), and reads,
 * replaces and appends clauses through that List. Serializing writes each clause inside an
 * EventHandlerList element. XML parsing rebuilds it by appending each parsed child as a clause.
 * Two constant attributes, the assembly label and the brace flag, are computed behind a visited
 * flag that throws if the same call re-enters. Copies reset those flags.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class EventHandlerList extends PRDData implements Cloneable {
  /**
   * Clears the re-entry flags along with the inherited cache state, so the next attribute
   * evaluation starts with no call marked as in progress.
   */
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
  }
  /**
   * super.clone copies every field, the visited flags included, so they are reset here. A clone
   * taken while an attribute is being computed would otherwise report a false cycle.
   */
  public Object clone() throws CloneNotSupportedException {
    EventHandlerList node = (EventHandlerList)super.clone();
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    return node;
  }
  /**
   * Shallow copy: the new node gets its own children array but shares the child objects, so
   * replacing a slot in the copy leaves the original's slots alone. If cloning fails it prints to
   * stderr and returns null.
   */
  public ASTNode copy() {
      try {
        EventHandlerList node = (EventHandlerList)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Deep-copies each child through fullCopy. Children are read without transform so the copy
   * mirrors the stored tree, and null slots stay null.
   */
  public ASTNode fullCopy() {
    EventHandlerList res = (EventHandlerList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Yields null rather than an empty array when there are no clauses.
   */
  public Object[] getChildArray() {
    return getNumEventHandlerClause() > 0 ? getEventHandlerClauseList().getChildArray() : null;
  }
  public String getTagName() {
    return "EventHandlerList";
  }
  /**
   * Clauses are written in list order. An empty list gives an element with no children.
   */
  public void writeXMLElement(KXmlSerializer s) throws IOException {
    s.startTag(null, getTagName());
    for(int i=0; i < getNumEventHandlerClause(); i++)
      getEventHandlerClause(i).writeXMLElement(s);
    s.endTag(null, getTagName());
  }
  /**
   * No attributes are read; all content arrives through addChildFromXMLElement.
   */
  public void initializeFromElement(XmlPullParser parser) {
  }
  /**
   * Each parsed child is appended after those already present. A child that is not an
   * EventHandlerClause fails the cast with ClassCastException.
   */
  public void addChildFromXMLElement(XMLRepresentable asciiNode) {
      addEventHandlerClause((EventHandlerClause)asciiNode);
  }
  /**
   * Installs an empty List so the clause accessors work on a freshly built node.
   */
  public EventHandlerList() {
    setChild(new List(), 0);
  }
  public EventHandlerList(List p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setEventHandlerClauseList(List list) {
    setChild(list, 0);
  }
  public int getNumEventHandlerClause() {
    return getEventHandlerClauseList().getNumChild();
  }
  public EventHandlerClause getEventHandlerClause(int i) {
    return (EventHandlerClause)getEventHandlerClauseList().getChild(i);
  }
  /**
   * Appends at index equal to the current count: with 2 clauses present, the new one goes into
   * slot 2.
   */
  public void addEventHandlerClause(EventHandlerClause node) {
    List list = getEventHandlerClauseList();
    list.setChild(node, list.getNumChild());
  }
  public void setEventHandlerClause(EventHandlerClause node, int i) {
    List list = getEventHandlerClauseList();  
    list.setChild(node, i);
  }
  public List getEventHandlerClauseList() {
    return (List)getChild(0);
  }
  public List getEventHandlerClauseListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * The flag is set before computing and cleared after. A call that re-enters while it is set
   * throws RuntimeException. The result is the constant "Eventhandler".
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  private String getAssemblyLabel_compute() {  return "Eventhandler";  }
  protected boolean encloseInBraces_visited = false;
  /**
   * Guarded the same way as getAssemblyLabel; the result is always true.
   */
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
