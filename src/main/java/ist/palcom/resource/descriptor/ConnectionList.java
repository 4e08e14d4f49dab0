/*
 * AST node whose only child, slot 0, is a List of Connection nodes. Every accessor goes through
 * that List: adding appends at index getNumChild(), and indexing casts the child to Connection.
 * copy gives a node with its own children array but the same child objects, while fullCopy copies
 * the whole subtree. The browser label is the constant "Connections", computed under the same
 * re-entry guard as the other attributes.
 */
package ist.palcom.resource.descriptor;

/**
 * The connections of a Universe.
 * @node ConnectionList ::= Connection*;
 */
public class ConnectionList extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getBrowserLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ConnectionList node = (ConnectionList)super.clone();
    // A clone must not inherit a set flag, or its first getBrowserLabel call would be reported as
    // circular.
    node.getBrowserLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      ConnectionList node = (ConnectionList)clone();
      // Cloning the array copies only its slots, so the copy and the original share child nodes;
      // fullCopy replaces them with copies.
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ConnectionList res = (ConnectionList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Object[] getChildArray() {
    return getConnectionList().getChildArray();
  }
  public ConnectionList() {
    setChild(new List(), 0);
  }
  public ConnectionList(List p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setConnectionList(List list) {
    setChild(list, 0);
  }
  public int getNumConnection() {
    return getConnectionList().getNumChild();
  }
  public Connection getConnection(int i) {
    return (Connection)getConnectionList().getChild(i);
  }
  public void addConnection(Connection node) {
    List list = getConnectionList();
    list.setChild(node, list.getNumChild());
  }
  public void setConnection(Connection node, int i) {
    List list = getConnectionList();
    list.setChild(node, i);
  }
  public List getConnectionList() {
    return (List)getChild(0);
  }
  public List getConnectionListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  protected boolean getBrowserLabel_visited = false;
  public String getBrowserLabel() {
    if(getBrowserLabel_visited)
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = "Connections";
    getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
}
