/*
 * Represents one service declaration of an assembly: slot 0 is the local Identifier and slot 1 is
 * an AbstractServiceDecl with the details. It is read from and written to an XML element whose
 * children are those two parts. getServiceAddr passes the question on to the declaration,
 * lookupService answers from the local name, and getAssemblyLabel combines both. getServiceAddr,
 * lookupService, getAssemblyLabel and prettyPrintChildren each set a visited marker while
 * computing and clear it afterwards, so a re-entrant call on the same node throws a
 * RuntimeException instead of recursing. flushCache and clone reset these markers.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Declares a service of the assembly under a local name.
 * @node ServiceDecl : PRDData ::= LocalName:Identifier Decl:AbstractServiceDecl;
 */
public class ServiceDecl extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getServiceAddr_visited = false;
    // A fresh set is created on each flush, so an argument left in the set by a call that threw
    // midway no longer blocks later lookups.
    lookupService_Identifier_visited = new HashSet(4);
    getAssemblyLabel_visited = false;
    prettyPrintChildren_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceDecl node = (ServiceDecl)super.clone();
    // Without this reset, the clone would share the original's visited set and copy its flags, so
    // a computation running on one node would look circular on the other.
    node.getServiceAddr_visited = false;
    node.lookupService_Identifier_visited = new HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.prettyPrintChildren_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      ServiceDecl node = (ServiceDecl)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ServiceDecl res = (ServiceDecl)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "ServiceDecl";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // The local name is written before the declaration. When reading, addChildFromXMLElement tells
    // the two apart by type, not by position.
    getLocalName().writeXMLElement(serializer);
    getDecl().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Children of any other type are dropped without error, and a second Identifier replaces the
    // first.
    if(child instanceof Identifier)
      setLocalName((Identifier)child);
    else if(child instanceof AbstractServiceDecl)
      setDecl((AbstractServiceDecl)child);
  }
  public ServiceDecl() {
    // Both slots start empty; the parser or the setters must fill them before the attribute
    // methods or writeXMLElement are used.
    setChild(null, 0);
    setChild(null, 1);
  }
  public ServiceDecl(Identifier p0, AbstractServiceDecl p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setLocalName(Identifier node) {
    setChild(node, 0);
  }
  public Identifier getLocalName() {
    return (Identifier)getChild(0);
  }
  public Identifier getLocalNameNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  public void setDecl(AbstractServiceDecl node) {
    setChild(node, 1);
  }
  public AbstractServiceDecl getDecl() {
    return (AbstractServiceDecl)getChild(1);
  }
  public AbstractServiceDecl getDeclNoTransform() {
    return (AbstractServiceDecl)getChildNoTransform(1);
  }
  /**
   * The declaration below is named by this node's local name.
   * @attribute inh
   */
  public Identifier Define_Identifier_getLocalName(ASTNode caller, ASTNode child) {
    // Every child, whether the name or the declaration, gets this node's local name; the caller
    // and child arguments are not consulted.
    return getLocalName();
  }
  protected boolean getServiceAddr_visited = false;
  public ServiceAddress getServiceAddr() {
    if(getServiceAddr_visited)
      throw new RuntimeException("Circular definition of attr: getServiceAddr in class: ");
    getServiceAddr_visited = true;
    // The value comes entirely from the declaration node in slot 1.
    ServiceAddress getServiceAddr_value = getDecl().getServiceAddr();
    getServiceAddr_visited = false;
    return getServiceAddr_value;
  }
  protected Set lookupService_Identifier_visited = new HashSet(4);
  /**
   * This declaration if its local name is id, otherwise null.
   * @attribute syn
   */
  public ServiceDecl lookupService(Identifier id) {
    Object _parameters = id;
    // The guard is keyed by the argument. Nested lookups of different identifiers are allowed,
    // while a nested lookup of the same identifier is reported as circular.
    if(lookupService_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_Identifier_visited.add(_parameters);
    // Calls equals on id, so id must not be null. For example, a declaration named DisplayService
    // answers lookupService(DisplayService) with itself and any other name with null.
    ServiceDecl lookupService_Identifier_value = id.equals(getLocalName()) ? this : null;
    lookupService_Identifier_visited.remove(_parameters);
    return lookupService_Identifier_value;
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * Example: "DisplayService : device2/displayservice".
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    // Each part's label comes from its own node, and the two are joined with a colon that has a
    // space on each side.
    String getAssemblyLabel_value = getLocalName().getAssemblyLabel() + " : " + getDecl().getAssemblyLabel();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  protected boolean prettyPrintChildren_visited = false;
  public boolean prettyPrintChildren() {
    if(prettyPrintChildren_visited)
      throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    prettyPrintChildren_visited = true;
    // Returns false for every declaration; no child is consulted.
    boolean prettyPrintChildren_value = false;
    prettyPrintChildren_visited = false;
    return prettyPrintChildren_value;
  }
}
