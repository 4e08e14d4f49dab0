/*
 * An entry of a service list that points to another list through that list's LocalSID, kept as
 * child 0, with name and kind as plain fields. Reading takes n through the inherited
 * initializeFromElement, then k and ls; the LocalSID it builds has no device, which the enclosing
 * PRDServiceList fills in. Writing emits n, k and only the service part of ls as an empty element.
 * Identity and hashing rest on the list LocalSID alone.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * An entry of a service list that stands for a further list of services, e.g. those of an
 * assembly (kind "Assembly"). The further list is announced under its own LocalSID (child 0).
 * Written as <SubL n=".." k=".." ls=".."/>.
 * @node PRDSubList : PRDServiceListItem ::= <Name> <Kind> ListLocalSID:LocalSID;
 */
public class PRDSubList extends PRDServiceListItem implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDSubList node = (PRDSubList)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDSubList node = (PRDSubList)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDSubList res = (PRDSubList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public LocalSID getLocalSID() {
    // Returning the list LocalSID is what lets the enclosing PRDServiceList stamp its DeviceID on
    // this entry.
    return getListLocalSID();
  }
  public String getKindAsString() {
    return getKind();
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    return data instanceof PRDSubList && PRDData.safeEqual(((PRDSubList)data).getListLocalSID(), getListLocalSID());
  }
  public boolean equals(Object o) {
    if (o instanceof PRDSubList) {
      PRDSubList s = (PRDSubList)o;
      // Name, kind and list LocalSID must all match, while hashCode uses only the LocalSID, which
      // equal entries share.
      return PRDData.safeEqual(s.getName(), getName()) && PRDData.safeEqual(s.getKind(), getKind())
          && PRDData.safeEqual(s.getListLocalSID(), getListLocalSID());
    }
    return false;
  }
  public int hashCode() {
    return getListLocalSID() == null ? 0 : getListLocalSID().hashCode();
  }
  public String getTagName() {
    return "SubL";
  }
  public void initializeFromElement(XmlPullParser parser) {
    super.initializeFromElement(parser);
    setKind(parser.getAttributeValue(null, "k"));
    // The device part stays null here and is filled in by the enclosing list's
    // addChildFromXMLElement.
    setListLocalSID(new LocalSID(null, parser.getAttributeValue(null, "ls")));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    writeAttributes(serializer);
    if (getKind() != null)
      serializer.attribute(null, "k", getKind());
    // Only the service part is written, because the enclosing list's did attribute carries the
    // device.
    if (getListLocalSID() != null && getListLocalSID().getServicePartID() != null)
      serializer.attribute(null, "ls", getListLocalSID().getServicePartID());
    serializer.endTag(null, getTagName());
  }
  public PRDSubList() {
    super();
    setChild(null, 0);
  }
  public PRDSubList(String p0, String p1, LocalSID p2) {
    setName(p0);
    setKind(p1);
    setChild(p2, 0);
  }
  protected int numChildren() {
    return 1;
  }
  private String tokenString_Name;
  public void setName(String value) {
    tokenString_Name = value;
    if (value != null) {
      // The mirror node is renamed, e.g. name "Camera" gives "SubL - Camera"; a null name clears
      // the field but keeps the previous node name.
      _node.setNodeName(getTagName() + " - " + value, null);
    }
  }
  public String getName() {
    return tokenString_Name;
  }
  private String tokenString_Kind;
  public void setKind(String value) {
    tokenString_Kind = value;
  }
  public String getKind() {
    return tokenString_Kind;
  }
  public void setListLocalSID(LocalSID node) {
    setChild(node, 0);
  }
  public LocalSID getListLocalSID() {
    return (LocalSID)getChild(0);
  }
  public LocalSID getListLocalSIDNoTransform() {
    return (LocalSID)getChildNoTransform(0);
  }
}
