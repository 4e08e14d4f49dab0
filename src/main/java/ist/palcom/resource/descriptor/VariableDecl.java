/*
 * A declared variable node with two child slots, the variable type at 0 and the identifier at 1,
 * plus a raw byte value. It writes itself as an empty XML element with "type" and "identifier"
 * attributes and reads that element back, always rebuilding the type as a MimeType. The attribute
 * methods lookupVariable, getType, getAssemblyLabel and prettyPrintChildren each compute on every
 * call behind a re-entry guard. flushCache and clone reset those guards. lookupVariable only
 * compares the asked name with this node's own identifier.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class VariableDecl extends PRDData implements Cloneable {
  /**
   * Raw bytes held by the declaration; VariableUse.getValue reads this field from the declaration
   * it resolves.
   */
  public byte[] value;
  /**
   * Clears the re-entry guards so a later attribute call does not see stale visited state.
   */
  public void flushCache() {
    super.flushCache();
    lookupVariable_String_visited = new java.util.HashSet(4);
    getType_visited = false;
    getAssemblyLabel_visited = false;
    prettyPrintChildren_visited = false;
  }
  /**
   * Gives the copy its own empty visited set and cleared flags, so an attribute in progress on the
   * original does not block the same attribute on the copy.
   */
  public Object clone() throws CloneNotSupportedException {
    VariableDecl node = (VariableDecl)super.clone();
    node.lookupVariable_String_visited = new java.util.HashSet(4);
    node.getType_visited = false;
    node.getAssemblyLabel_visited = false;
    node.prettyPrintChildren_visited = false;
    return node;
  }
  /**
   * Shallow copy: the children array is duplicated, so setChild on the copy leaves the original's
   * array alone, but the child nodes themselves are shared. On CloneNotSupportedException it
   * prints an error and returns null.
   */
  public ASTNode copy() {
      try {
          VariableDecl node = (VariableDecl) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Deep copy: each non-null child is replaced by its own fullCopy, and null slots stay null.
   */
  public ASTNode fullCopy() {
    VariableDecl res = (VariableDecl) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  
	public String getTagName() {
		return "VariableDecl";
	}
	
	/**
	 * Both children must be present, since each is turned into an attribute with toString.
	 */
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
				serializer.attribute(null, "type", getVariableType().toString());
				serializer.attribute(null, "identifier", getIdentifier().toString());
		serializer.endTag(null, getTagName());
	}
	
	/**
	 * Whatever VariableType subclass was written, the type is read back as a MimeType built from
	 * the "type" attribute's text.
	 */
	public void initializeFromElement(XmlPullParser parser) {
		setVariableType(new MimeType(parser.getAttributeValue(null, "type")));
		setIdentifier(new Identifier(parser.getAttributeValue(null, "identifier")));
	}
	
  /**
   * Creates both slots empty so that numChildren's two positions exist before the setters or
   * initializeFromElement fill them.
   */
  public VariableDecl() {
    setChild(null, 0);
    setChild(null, 1);
  }
  public VariableDecl(VariableType p0, Identifier p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setVariableType(VariableType node) {
    setChild(node, 0);
  }
  public VariableType getVariableType() {
    return (VariableType)getChild(0);
  }
  public VariableType getVariableTypeNoTransform() {
    return (VariableType)getChildNoTransform(0);
  }
  public void setIdentifier(Identifier node) {
    setChild(node, 1);
  }
  public Identifier getIdentifier() {
    return (Identifier)getChild(1);
  }
  public Identifier getIdentifierNoTransform() {
    return (Identifier)getChildNoTransform(1);
  }
  /**
   * Names whose lookup is in progress on this node; a name is added before computing and removed
   * after.
   */
  protected java.util.Set lookupVariable_String_visited = new java.util.HashSet(4);
  /**
   * Throws RuntimeException if the same name is looked up again on this node before the first
   * lookup returns.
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
   * Example: with identifier ID "x", lookupVariable("x") returns this node and lookupVariable("y")
   * returns null.
   */
  private VariableDecl lookupVariable_compute(String name) {  return name.equals(getIdentifier().getID()) ? this : null; }
  protected boolean getType_visited = false;
 
  public String getType() {
    if(getType_visited)
      throw new RuntimeException("Circular definition of attr: getType in class: ");
    getType_visited = true;
    String getType_value = getType_compute();
    getType_visited = false;
    return getType_value;
  }
  /**
   * Only a MimeType yields a real name; any other VariableType gives "unknown".
   */
  private String getType_compute() {  
  	if (getVariableType() instanceof MimeType) {
  		return ((MimeType) getVariableType()).getTypeName();
  	}
  	return "unknown"; 
  }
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
   * The type's text, one space, then the identifier's text.
   */
  private String getAssemblyLabel_compute() {  return getVariableType().toString() + " " + getIdentifier().toString(); }
  protected boolean prettyPrintChildren_visited = false;
 
  public boolean prettyPrintChildren() {
    if(prettyPrintChildren_visited)
      throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    prettyPrintChildren_visited = true;
    boolean prettyPrintChildren_value = prettyPrintChildren_compute();
    prettyPrintChildren_visited = false;
    return prettyPrintChildren_value;
  }
  /**
   * Always false for a declaration.
   */
  private boolean prettyPrintChildren_compute() {  return false; }
}
