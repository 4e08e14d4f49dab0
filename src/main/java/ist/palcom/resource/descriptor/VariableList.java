/*
 * A container of VariableDecl nodes, kept in a single List child at slot 0. When written, the
 * element wraps each declaration's own element in list order. When parsed, the element has no
 * attributes, and each nested element arrives through addChildFromXMLElement and is appended. The
 * remaining methods index into or modify that inner List, and the label and brace attributes
 * return constants behind re-entry guards.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class VariableList extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    VariableList node = (VariableList)super.clone();
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          VariableList node = (VariableList) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    VariableList res = (VariableList) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  
	/**
	 * Returns the inner List's children, so callers see the declarations rather than the single
	 * List wrapper.
	 */
	public Object[] getChildArray() {
		return getVariableDeclList().getChildArray();
	}
	
	public String getTagName() {
		return "VariableList";
	}
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		// The count is read from the inner List on each pass, so the output follows the list's
		// current order and size.
		for (int i = 0; i < getNumVariableDecl(); i++) {
			getVariableDecl(i).writeXMLElement(serializer);
		}
		serializer.endTag(null, getTagName());
	}
	
	/**
	 * Nothing to read here; the declarations come in one by one through addChildFromXMLElement.
	 */
	public void initializeFromElement(XmlPullParser parser) {
	}
	
	/**
	 * Any child that is not a VariableDecl fails the cast with ClassCastException.
	 */
	public void addChildFromXMLElement(XMLRepresentable child) {
		addVariableDecl((VariableDecl) child);
	}
	
  /**
   * Starts with an empty List, so addVariableDecl works without further setup.
   */
  public VariableList() {
    setChild(new List(), 0);
  }
  public VariableList(List p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setVariableDeclList(List list) {
    setChild(list, 0);
  }
  public int getNumVariableDecl() {
    return getVariableDeclList().getNumChild();
  }
  /**
   * Index goes straight to the inner List, and the result is cast to VariableDecl.
   */
  public VariableDecl getVariableDecl(int i) {
    return (VariableDecl)getVariableDeclList().getChild(i);
  }
  /**
   * Appends at the index equal to the current count: with two declarations, the new one goes to
   * index 2.
   */
  public void addVariableDecl(VariableDecl node) {
    List list = getVariableDeclList();
    list.setChild(node, list.getNumChild());
  }
  /**
   * Replaces the declaration at position i in the inner List.
   */
  public void setVariableDecl(VariableDecl node, int i) {
    List list = getVariableDeclList();
    list.setChild(node, i);
  }
  public List getVariableDeclList() {
    return (List)getChild(0);
  }
  public List getVariableDeclListNoTransform() {
    return (List)getChildNoTransform(0);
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
   * A fixed label, independent of how many declarations the list holds.
   */
  private String getAssemblyLabel_compute() {  return "Variables"; }
  protected boolean encloseInBraces_visited = false;
 
  /**
   * Always true for a variable list; the guard only rejects a re-entrant call.
   */
  public boolean encloseInBraces() {
    if(encloseInBraces_visited)
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBraces_visited = true;
    boolean encloseInBraces_value = encloseInBraces_compute();
    encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
  private boolean encloseInBraces_compute() {  return true; }
}
