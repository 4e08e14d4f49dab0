/*
 * Container node for the device declarations of an assembly, kept in a List in child slot 0. It
 * writes itself as a DeviceDeclList element that encloses each declaration's element in list
 * order. When read back, each parsed child is appended through addDeviceDecl, so the order is
 * preserved. lookupDevice asks each declaration in turn and stops at the first non-null answer.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * <code>DeviceDeclList</code> represents the list of device declarations of a PRD assembly.
 * @node DeviceDeclList : PRDData ::= DeviceDecl*;
 */
public class DeviceDeclList extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    // lookupDevice takes a parameter, so its guard is a set of the identifiers under evaluation
    // rather than a single flag; a new set drops any entry left behind by a call that threw.
    lookupDevice_Identifier_visited = new HashSet(4);
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    DeviceDeclList node = (DeviceDeclList)super.clone();
    // Giving the clone a fresh set keeps the guard state of the two nodes apart.
    node.lookupDevice_Identifier_visited = new HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      DeviceDeclList node = (DeviceDeclList)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    DeviceDeclList res = (DeviceDeclList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Object[] getChildArray() {
    return getDeviceDeclList().getChildArray();
  }
  public String getTagName() {
    return "DeviceDeclList";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    for(int i = 0; i < getNumDeviceDecl(); i++)
      getDeviceDecl(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  /**
   * No attributes are read; the declarations arrive afterwards through addChildFromXMLElement.
   */
  public void initializeFromElement(XmlPullParser p) {
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // The cast throws ClassCastException for any child that is not a DeviceDecl.
    addDeviceDecl((DeviceDecl)child);
  }
  public DeviceDeclList() {
    setChild(new List(), 0);
  }
  public DeviceDeclList(List p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setDeviceDeclList(List list) {
    setChild(list, 0);
  }
  public int getNumDeviceDecl() {
    return getDeviceDeclList().getNumChild();
  }
  public DeviceDecl getDeviceDecl(int i) {
    return (DeviceDecl)getDeviceDeclList().getChild(i);
  }
  public void addDeviceDecl(DeviceDecl node) {
    List list = getDeviceDeclList();
    list.setChild(node, list.getNumChild());
  }
  public void setDeviceDecl(DeviceDecl node, int i) {
    List list = getDeviceDeclList();
    list.setChild(node, i);
  }
  public List getDeviceDeclList() {
    return (List)getChild(0);
  }
  public List getDeviceDeclListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  protected Set lookupDevice_Identifier_visited = new HashSet(4);
  /**
   * The first declaration named id, or null.
   * @attribute syn
   */
  public DeviceDecl lookupDevice(Identifier id) {
    Object _parameters = id;
    // The set holds the identifiers under evaluation, so a nested lookup for the same id is
    // reported as circular while a lookup for another id is allowed; membership is decided by
    // Identifier's equals and hashCode.
    if(lookupDevice_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupDevice in class: ");
    lookupDevice_Identifier_visited.add(_parameters);
    DeviceDecl lookupDevice_Identifier_value = null;
    // The loop stops at the first declaration that returns non-null, so with duplicate names the
    // earliest in list order wins; an empty list gives null.
    for(int i = 0; i < getNumDeviceDecl() && lookupDevice_Identifier_value == null; i++)
      lookupDevice_Identifier_value = getDeviceDecl(i).lookupDevice(id);
    lookupDevice_Identifier_visited.remove(_parameters);
    return lookupDevice_Identifier_value;
  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = "Devices";
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  protected boolean encloseInBraces_visited = false;
  public boolean encloseInBraces() {
    if(encloseInBraces_visited)
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    encloseInBraces_visited = true;
    boolean encloseInBraces_value = true;
    encloseInBraces_visited = false;
    return encloseInBraces_value;
  }
}
