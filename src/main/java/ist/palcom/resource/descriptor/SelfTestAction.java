/*
 * Represents a self-test action as a tree node that holds a command string and a single child slot
 * containing a list of Use parameter values. initializeFromElement takes the command from the
 * "command" attribute, and addChildFromXMLElement appends each nested element as a parameter.
 * writeXMLElement emits the same shape back. copy duplicates the node with its own child array but
 * the same children, while fullCopy also copies every child recursively.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class SelfTestAction extends ActionWithParams implements Cloneable {
  public void flushCache( )  {
    super.flushCache();
  }
  public Object clone( ) throws CloneNotSupportedException {
    SelfTestAction node = (SelfTestAction)super.clone();
    return node;
  }
  public ASTNode copy() {
    try { 
      SelfTestAction node = (SelfTestAction)clone(); 
      // Cloning the array gives the copy its own slots, so replacing a slot in the copy leaves the
      // original's array unchanged; the child objects are still shared.
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
   } catch (CloneNotSupportedException e) {
        System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
     }
    return null;
   }
  public ASTNode fullCopy() {
    SelfTestAction  res = (SelfTestAction) copy();
    for (int i = 0; i < getNumChild(); ++i) {
      ASTNode node = getChildNoTransform(i);
      if(node != null)
          node = node.fullCopy();
      // A null child stays null in the copy rather than being skipped, which keeps slot indices
      // aligned with the original.
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "SelfTestAction";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "command", getCommand());
      for(int i=0; i<getNumParamValue(); ++i) 
        getParamValue(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName()); 
  }
  public void initializeFromElement(XmlPullParser parser  ) {
    setCommand(parser.getAttributeValue(null, "command"));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Every nested element is cast to Use, so any other element type fails here with a
    // ClassCastException.
    addParamValue((Use)child);
  }
  public SelfTestAction() {
    super();
    
    // Slot 0 starts as an empty list so the parameter accessors can call getNumChild on it without
    // a null check.
    setChild(new List(), 0);
    
  }
  
  public SelfTestAction(String p0, List p1) {
    setCommand(p0);
    setChild(p1, 0);
  }
  protected int numChildren() {
    return 1;
  }
  
  public void setCommand(String value) {
    tokenString_Command = (String)value;
  }
  private String tokenString_Command;
  public String getCommand() {
    return tokenString_Command;
  }
  
  public void setParamValueList(List list) {
    setChild(list, 0);
  }
  
  public int getNumParamValue() {
    return getParamValueList().getNumChild();
  }
  public Use getParamValue(int i) {
    return (Use)getParamValueList().getChild(i);
  }
  
  public void addParamValue(Use node) {
    List list = getParamValueList();
    // The current count is used as the index, so the value is appended; for example, a list
    // holding two values receives the new one at index 2.
    list.setChild(node, list.getNumChild());
  }
  
  public void setParamValue(Use node, int i) {
    List list = getParamValueList();
    list.setChild(node, i);
  }
  public List getParamValueList() {
    return (List)getChild(0);
  }
  public List getParamValueListNoTransform() {
    return (List)getChildNoTransform(0);
  }
}
