/*
 * Holds an assembly's service declarations in one List child in slot 0 and exposes them by index.
 * XML parsing appends each child element in arrival order through addServiceDecl, and
 * writeXMLElement emits them back in index order inside a ServiceDeclList element. lookupService
 * scans the declarations front to back and stops at the first one that claims the identifier, so
 * an earlier duplicate name hides later ones. Its attribute methods guard against re-entry with
 * visited markers that flushCache and clone reset.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * <code>ServiceDeclList</code> represents the list of service declarations of a PRD assembly.
 * @node ServiceDeclList : PRDData ::= ServiceDecl*;
 */
public class ServiceDeclList extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    // A new set replaces any argument left behind by a lookup that threw, so that argument is not
    // falsely seen as circular afterwards.
    lookupService_Identifier_visited = new HashSet(4);
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceDeclList node = (ServiceDeclList)super.clone();
    node.lookupService_Identifier_visited = new HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      ServiceDeclList node = (ServiceDeclList)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ServiceDeclList res = (ServiceDeclList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Object[] getChildArray() {
    // Exposes the declarations themselves rather than the single List wrapper that is this node's
    // only child.
    return getServiceDeclList().getChildArray();
  }
  public String getTagName() {
    return "ServiceDeclList";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // Writes the declarations in index order, which is also the order lookupService searches them.
    for(int i = 0; i < getNumServiceDecl(); i++)
      getServiceDecl(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser p) {
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // The cast assumes every child element is a ServiceDecl; any other element type raises
    // ClassCastException.
    addServiceDecl((ServiceDecl)child);
  }
  public ServiceDeclList() {
    // Starts with an empty List, so getNumServiceDecl is 0 and lookupService returns null.
    setChild(new List(), 0);
  }
  public ServiceDeclList(List p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setServiceDeclList(List list) {
    setChild(list, 0);
  }
  public int getNumServiceDecl() {
    return getServiceDeclList().getNumChild();
  }
  public ServiceDecl getServiceDecl(int i) {
    return (ServiceDecl)getServiceDeclList().getChild(i);
  }
  public void addServiceDecl(ServiceDecl node) {
    List list = getServiceDeclList();
    // Appends at index getNumChild, the position just past the last declaration.
    list.setChild(node, list.getNumChild());
  }
  public void setServiceDecl(ServiceDecl node, int i) {
    List list = getServiceDeclList();
    list.setChild(node, i);
  }
  public List getServiceDeclList() {
    return (List)getChild(0);
  }
  public List getServiceDeclListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  protected Set lookupService_Identifier_visited = new HashSet(4);
  /**
   * The first declaration named id, or null.
   * @attribute syn
   */
  public ServiceDecl lookupService(Identifier id) {
    Object _parameters = id;
    // Keyed by the identifier, so only a nested lookup of the same id on this list counts as
    // circular.
    if(lookupService_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_Identifier_visited.add(_parameters);
    ServiceDecl lookupService_Identifier_value = null;
    // The loop condition stops at the first non-null answer. For example, with declarations A, B,
    // A and id A, the declaration at index 0 is returned and index 2 is never asked.
    for(int i = 0; i < getNumServiceDecl() && lookupService_Identifier_value == null; i++)
      lookupService_Identifier_value = getServiceDecl(i).lookupService(id);
    lookupService_Identifier_visited.remove(_parameters);
    return lookupService_Identifier_value;
  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    // A fixed heading, independent of the declarations the list holds.
    String getAssemblyLabel_value = "Services";
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  protected boolean encloseInBraces_visited = false;
  public boolean encloseInBraces() {
    if(encloseInBraces_visited)
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBraces_visited = true;
    // Constant true, whatever the number of declarations, including none.
    boolean encloseInBraces_value = true;
    encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
}
