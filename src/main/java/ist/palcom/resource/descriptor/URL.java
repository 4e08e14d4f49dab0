/*
 * A childless node holding one string value. toString, equals and hashCode are all based on that
 * string, so two URL nodes with the same text compare equal and hash alike. The value is set by
 * the String constructor or setString and may be null.
 */
package ist.palcom.resource.descriptor;

/** A URL held as a string token.
 */
public class URL extends ASTNode implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    URL node = (URL)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      URL node = (URL)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * With no children the loop never runs, so this returns the same as copy().
   */
  public ASTNode fullCopy() {
    URL res = (URL)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  
  /** Return content as string. */
  public String toString() {
    // Returns null if no string has been set.
    return getString();
  }
  
  /** Check for string equality. */
  public boolean equals(Object o) {
    // Any non-URL argument, including null, gives false; two URL strings are compared through
    // AddressPart.safeEqual.
    if (o instanceof URL)
      return AddressPart.safeEqual(((URL)o).getString(), getString());
    else
      return false;
  }
  /** Return string hash. */
  public int hashCode() {
    // A null string hashes to 0, so an unset URL can still be put in a hash set; otherwise it uses
    // the String hash, which agrees with equal strings.
    return getString() == null ? 0 : getString().hashCode();
  }
  
  public URL() {
    super();
  }

  /** Number of children of this node.
   * @apilevel internal
   */
  protected int numChildren() {
    return 0;
  }
  /** @apilevel internal */
  public URL(String p0) {
    // Unlike the default constructor, this sets the token at once.
    setString(p0);
  }

  private String tokenString_String;
  public void setString(String value) {
    tokenString_String = value;
  }
  public String getString() {
    return tokenString_String;
  }
  
}
