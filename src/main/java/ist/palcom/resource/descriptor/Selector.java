/*
 * Wraps one string used to pick out a resource instance. toString, equals and hashCode depend only
 * on that string, so equal selectors hash alike and can serve as map or set keys.
 */
package ist.palcom.resource.descriptor;

/**
 * @node Selector ::= <string:String>;
 */

public class Selector extends ASTNode    implements Cloneable {
  
  
  
  public void flushCache() {
    super.flushCache();  
  }
  public Object clone() throws CloneNotSupportedException {
    Selector node = (Selector) super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
          Selector node = (Selector) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    Selector res = (Selector) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
 
  /**
   * Get a String representation that can be used in network 
   * communication and addresses.
   *
   * @return the selector value
   */
  public String toString() {
      return this.getString();
  }
 
  
  /**
   * Objects of other types, including null, are never equal; two selectors are compared by their
   * strings through AddressPart.safeEqual.
   */
  public boolean equals(Object o) {
      if (o instanceof Selector) {
          return AddressPart.safeEqual(((Selector)o).getString(), this.getString());
      }
      return false;
  }
  /**
   * Uses the string's own hash, so a selector with no string set throws NullPointerException here.
   */
  public int hashCode() {
      return this.getString().hashCode();
  }
  /**
   * Leaves the string null until setString is called.
   */
  public Selector() {
    super();

  }
  public Selector(String string) {
    super();

    setString(string);

  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_string;
  public void setString(String value) {
    this.tokenString_string = value;
  }
  public String getString() {
    return tokenString_string;
  }
}
