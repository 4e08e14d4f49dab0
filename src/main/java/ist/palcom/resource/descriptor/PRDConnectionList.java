/*
 * Keeps an ordered collection of connections in one List child at index 0 and maps it to XML.
 * Parsing appends each nested connection in document order through addChildFromXMLElement, and
 * writing emits them in that same order inside one CL element, so a round trip keeps the order.
 * copy shares the child nodes, while fullCopy copies them recursively.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * The connections a device holds, written as <CL> with a <C> per connection.
 * @node PRDConnectionList : PRDSecondOrderList ::= PRDConnection*;
 */
public class PRDConnectionList extends PRDSecondOrderList implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDConnectionList node = (PRDConnectionList)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDConnectionList node = (PRDConnectionList)clone();
      // Only the array is cloned, so the copy can swap children without touching the original, but
      // both still share the same child nodes.
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDConnectionList res = (PRDConnectionList)copy();
    // Child 0 is the List, so copying it recursively also copies each connection; a null child
    // stays null.
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "CL";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    for (int i = 0; i < getNumPRDConnection(); i++) {
      getPRDConnection(i).writeXMLElement(serializer);
    }
    serializer.endTag(null, getTagName());
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Anything other than a PRDConnection fails this cast with a ClassCastException.
    addPRDConnection((PRDConnection)child);
  }
  public PRDConnectionList() {
    super();
    // An empty List here lets the count, get and add methods work on a freshly built node.
    setChild(new List(), 0);
  }
  public PRDConnectionList(List p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setPRDConnectionList(List list) {
    setChild(list, 0);
  }
  public int getNumPRDConnection() {
    return getPRDConnectionList().getNumChild();
  }
  public PRDConnection getPRDConnection(int i) {
    return (PRDConnection)getPRDConnectionList().getChild(i);
  }
  public void addPRDConnection(PRDConnection node) {
    List list = getPRDConnectionList();
    // Appends at the index equal to the current count, e.g. with two connections the new one goes
    // to index 2.
    list.setChild(node, list.getNumChild());
  }
  public void setPRDConnection(PRDConnection node, int i) {
    List list = getPRDConnectionList();
    list.setChild(node, i);
  }
  public List getPRDConnectionList() {
    return (List)getChild(0);
  }
  public List getPRDConnectionListNoTransform() {
    return (List)getChildNoTransform(0);
  }
}
