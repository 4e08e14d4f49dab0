/*
 * A reference to a variable by name, holding the name as a string token and no children.
 * Resolution always goes through av(), which asks the parent for the enclosing PRDAssemblyVer and
 * then calls lookupVariable with this name. getDecl, isDeclared and actualType build on that
 * result, and getValue returns the bytes of the resolved declaration. The XML element carries only
 * the "name" attribute. Each attribute recomputes on every call behind a visited flag, which
 * flushCache and clone reset.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.discovery.CommandEvent;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class VariableUse extends Use implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getDecl_visited = false;
    isDeclared_visited = false;
    actualType_visited = false;
    getUseName_visited = false;
    getAssemblyLabel_visited = false;
    av_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    VariableUse node = (VariableUse)super.clone();
    node.getDecl_visited = false;
    node.isDeclared_visited = false;
    node.actualType_visited = false;
    node.getUseName_visited = false;
    node.getAssemblyLabel_visited = false;
    node.av_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          VariableUse node = (VariableUse) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    VariableUse res = (VariableUse) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  
	/**
	 * Resolves the name through av() on each call and returns the value field of the declaration
	 * found; nothing is cached between calls.
	 */
	public byte[] getValue(CommandEvent env) {
		return av().lookupVariable(getName()).value;
	}
	
	public String getTagName() {
		return "VariableUse";
	}
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
				serializer.attribute(null, "name", getName());
		serializer.endTag(null, getTagName());
	}
	
	/**
	 * Reads the name back from the same "name" attribute that writeXMLElement emits.
	 */
	public void initializeFromElement(XmlPullParser parser) {
		setName(parser.getAttributeValue(null, "name"));
	}
	
  /**
   * Leaves the name null until setName is called.
   */
  public VariableUse() {
  }
  public VariableUse(String p0) {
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
  protected boolean getDecl_visited = false;
 
  public VariableDecl getDecl() {
    if(getDecl_visited)
      throw new RuntimeException("Circular definition of attr: getDecl in class: ");
    getDecl_visited = true;
    VariableDecl getDecl_value = getDecl_compute();
    getDecl_visited = false;
    return getDecl_value;
  }
  /**
   * Delegates to the enclosing PRDAssemblyVer; this node does no matching itself.
   */
  private VariableDecl getDecl_compute() {  return av().lookupVariable(getName()); }
  protected boolean isDeclared_visited = false;
 
  public boolean isDeclared() {
    if(isDeclared_visited)
      throw new RuntimeException("Circular definition of attr: isDeclared in class: ");
    isDeclared_visited = true;
    boolean isDeclared_value = isDeclared_compute();
    isDeclared_visited = false;
    return isDeclared_value;
  }
  /**
   * True exactly when the lookup finds a declaration.
   */
  private boolean isDeclared_compute() {  return getDecl() != null; }
  protected boolean actualType_visited = false;
 
  public String actualType() {
    if(actualType_visited)
      throw new RuntimeException("Circular definition of attr: actualType in class: ");
    actualType_visited = true;
    String actualType_value = actualType_compute();
    actualType_visited = false;
    return actualType_value;
  }
  /**
   * An undeclared name gives "unknown", but so does a declaration whose type is not a MimeType, so
   * the string alone cannot tell these cases apart.
   */
  private String actualType_compute() {  return getDecl() != null ? getDecl().getType() : "unknown"; }
  protected boolean getUseName_visited = false;
 
  public String getUseName() {
    if(getUseName_visited)
      throw new RuntimeException("Circular definition of attr: getUseName in class: ");
    getUseName_visited = true;
    String getUseName_value = getUseName_compute();
    getUseName_visited = false;
    return getUseName_value;
  }
  private String getUseName_compute() {  return getName(); }
  protected boolean getAssemblyLabel_visited = false;
 
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * The label is just the variable name.
   */
  private String getAssemblyLabel_compute() {  return getName(); }
  protected boolean av_visited = false;
 
  /**
   * Requires the node to be attached to a parent, since the PRDAssemblyVer is obtained through
   * getParent. Passing this tells the parent which child is asking.
   */
  public PRDAssemblyVer av() {
    if(av_visited)
      throw new RuntimeException("Circular definition of attr: av in class: ");
    av_visited = true;
    PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
    av_visited = false;
    return av_value;
  }
}
