/*
 * Represents a script step that copies a command parameter's value into a variable, as a tree node
 * whose slot 0 holds the ParamUse and slot 1 the VariableUse. It is read from and written to XML
 * as an element wrapping both uses, reports an error for each undeclared use, and renders a
 * one-line label. Both attribute methods guard against re-entry with a visited flag that they set
 * on entry and clear before returning.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Assigns the value of a parameter of the handled command to a script variable.
 * @node AssignAction : Action ::= ParamUse VariableUse;
 */
public class AssignAction extends Action implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    AssignAction node = (AssignAction)super.clone();
    // A clone made while an attribute is being computed would otherwise inherit the set flag and
    // throw on its own first evaluation.
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      AssignAction node = (AssignAction)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    AssignAction res = (AssignAction)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "AssignAction";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // The param use is always written before the variable use, matching child order.
    getParamUse().writeXMLElement(serializer);
    getVariableUse().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  public void initializeFromElement(XmlPullParser parser) {
  }
  /**
   * The two uses are told apart by type, so they may come in either order.
   */
  public void addChildFromXMLElement(XMLRepresentable child) {
    if(child instanceof ParamUse)
      setParamUse((ParamUse)child);
    else if(child instanceof VariableUse)
      setVariableUse((VariableUse)child);
  }
  public AssignAction() {
    // Both slots exist from the start, so the setters can fill them by index in either order.
    setChild(null, 0);
    setChild(null, 1);
  }
  public AssignAction(ParamUse p0, VariableUse p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setParamUse(ParamUse node) {
    setChild(node, 0);
  }
  public ParamUse getParamUse() {
    return (ParamUse)getChild(0);
  }
  public ParamUse getParamUseNoTransform() {
    return (ParamUse)getChildNoTransform(0);
  }
  public void setVariableUse(VariableUse node) {
    setChild(node, 1);
  }
  public VariableUse getVariableUse() {
    return (VariableUse)getChild(1);
  }
  public VariableUse getVariableUseNoTransform() {
    return (VariableUse)getChildNoTransform(1);
  }
  protected boolean getErrorList_visited = false;
  /**
   * One error for each of the two uses that is not declared.
   * @attribute syn
   */
  public ArrayList getErrorList() {
    // Re-entering this attribute while it is still computing, as a cyclic definition would, throws
    // instead of recursing forever.
    if(getErrorList_visited)
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;
    ArrayList l = new ArrayList();
    for(int i = 0; i < getNumChild(); i++) {
      // Every child is cast to Use, so this relies on both ParamUse and VariableUse being Use
      // subclasses.
      Use u = (Use)getChild(i);
      // For example, if neither use is declared, the list gets two TYPE_ERROR entries, the param
      // use's first, each naming the use and pointing at this action.
      if(!u.isDeclared())
        l.add(l.size(), new SemanticError(SemanticError.TYPE_ERROR, u.getUseName() + " undeclared", this));
    }
    getErrorList_visited = false;
    return l;
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * Example: "v = thisevent.rate".
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    // The variable goes on the left and the parameter on the right, following the direction the
    // value is copied.
    String getAssemblyLabel_value = getVariableUse().getAssemblyLabel() + " = " + getParamUse().getAssemblyLabel();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
}
