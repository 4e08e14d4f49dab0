/*
 * Use that names a device by an Identifier in child slot 0. getDecl finds the declaration by
 * asking the assembly version returned by av to look the identifier up. av is answered by the
 * parent's Define_PRDAssemblyVer_av, which PRDAssemblyVer answers with itself. XML output is a
 * DeviceUse element around the identifier's element, and the label is the identifier's own label.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A reference to a declared device by identifier, resolved against the enclosing assembly
 * through av().
 * @node DeviceUse : Use ::= Identifier;
 */
public class DeviceUse extends Use implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getDecl_visited = false;
    getAssemblyLabel_visited = false;
    av_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    DeviceUse node = (DeviceUse)super.clone();
    node.getDecl_visited = false;
    node.getAssemblyLabel_visited = false;
    node.av_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      DeviceUse node = (DeviceUse)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    DeviceUse res = (DeviceUse)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "DeviceUse";
  }
  /**
   * No attributes are read; the identifier arrives as a child element through
   * addChildFromXMLElement.
   */
  public void initializeFromElement(XmlPullParser parser) {
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // A later Identifier child replaces an earlier one in slot 0.
    setIdentifier((Identifier)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // Throws NullPointerException if no identifier has been set.
    getIdentifier().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public DeviceUse() {
    setChild(null, 0);
  }
  public DeviceUse(Identifier p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setIdentifier(Identifier node) {
    setChild(node, 0);
  }
  public Identifier getIdentifier() {
    return (Identifier)getChild(0);
  }
  public Identifier getIdentifierNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  protected boolean getDecl_visited = false;
  /**
   * The declaration of the used device, or null when no device is declared by that name.
   * @attribute syn
   */
  public DeviceDecl getDecl() {
    if(getDecl_visited)
      throw new RuntimeException("Circular definition of attr: getDecl in class: ");
    getDecl_visited = true;
    // PRDAssemblyVer.lookupDevice delegates to its DeviceDeclList, so the first declaration with a
    // matching name is returned.
    DeviceDecl getDecl_value = av().lookupDevice(getIdentifier());
    getDecl_visited = false;
    return getDecl_value;
  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getIdentifier().getAssemblyLabel();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  protected boolean av_visited = false;
  /**
   * @attribute inh
   */
  public PRDAssemblyVer av() {
    if(av_visited)
      throw new RuntimeException("Circular definition of attr: av in class: ");
    av_visited = true;
    // Passing this as the caller lets the parent answer for this child; PRDAssemblyVer's
    // definition ignores both arguments and returns itself.
    PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
    av_visited = false;
    return av_value;
  }
}
