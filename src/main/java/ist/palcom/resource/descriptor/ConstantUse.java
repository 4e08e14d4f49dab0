/*
 * Parameter use whose value is the literal text in its Name token rather than data taken from a
 * command event. In XML it is a ConstantUse element with a name attribute, which
 * initializeFromElement reads back into Name. It has no children. Its attributes report it as
 * declared, take the expected type as its actual type, and label it as the quoted name. Each
 * attribute is guarded by a visited flag that is set during evaluation and cleared by flushCache
 * and clone.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.discovery.CommandEvent;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A constant text given as a parameter value; the name is the constant itself.
 * @node ConstantUse : Use ::= <Name>;
 */
public class ConstantUse extends Use implements Cloneable {
  public void flushCache() {
    super.flushCache();
    // Resetting every flag also recovers from an evaluation that threw midway and left its flag
    // set.
    isDeclared_visited = false;
    actualType_visited = false;
    getUseName_visited = false;
    getAssemblyLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ConstantUse node = (ConstantUse)super.clone();
    node.isDeclared_visited = false;
    node.actualType_visited = false;
    node.getUseName_visited = false;
    node.getAssemblyLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      ConstantUse node = (ConstantUse)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ConstantUse res = (ConstantUse)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * The value is the bytes of the constant, whatever the event.
   */
  public byte[] getValue(CommandEvent env) {
    // String.getBytes uses the platform default charset, so a non-ASCII constant can give
    // different bytes on different platforms; a null Name throws NullPointerException.
    return getName().getBytes();
  }
  public String getTagName() {
    return "ConstantUse";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "name", getName());
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
    // getAttributeValue returns null when the attribute is absent, and that null is stored as
    // Name.
    setName(parser.getAttributeValue(null, "name"));
  }
  public ConstantUse() {
  }
  public ConstantUse(String p0) {
    setName(p0);
  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_Name;
  public void setName(String value) {
    tokenString_Name = value;
  }
  public String getName() {
    return tokenString_Name;
  }
  protected boolean isDeclared_visited = false;
  /**
   * A constant needs no declaration.
   */
  public boolean isDeclared() {
    if(isDeclared_visited)
      throw new RuntimeException("Circular definition of attr: isDeclared in class: ");
    isDeclared_visited = true;
    boolean isDeclared_value = true;
    isDeclared_visited = false;
    return isDeclared_value;
  }
  protected boolean actualType_visited = false;
  /**
   * A constant takes the type that is expected of it, so it never gives a type mismatch.
   */
  public String actualType() {
    if(actualType_visited)
      throw new RuntimeException("Circular definition of attr: actualType in class: ");
    actualType_visited = true;
    // If expectedType throws, actualType_visited stays true, and later calls report a circular
    // definition until flushCache resets it.
    String actualType_value = expectedType();
    actualType_visited = false;
    return actualType_value;
  }
  protected boolean getUseName_visited = false;
  public String getUseName() {
    if(getUseName_visited)
      throw new RuntimeException("Circular definition of attr: getUseName in class: ");
    getUseName_visited = true;
    String getUseName_value = getName();
    getUseName_visited = false;
    return getUseName_value;
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * The constant in double quotes, e.g. "on".
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = "\"" + getName() + "\"";
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
}
