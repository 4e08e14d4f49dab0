/*
 * Holds a list's LocalSID at child 0 and its items, services or sublists, in a List at child 1.
 * Reading runs initializeFromElement for the attributes, then hands each nested item to
 * addChildFromXMLElement, which gives the item the list's DeviceID before appending it. Writing
 * mirrors this: attributes, then items in order. equals compares name, LocalSID and items position
 * by position, while hashCode and isAboutTheSameEntityAs use only the LocalSID.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * The services a device announces, at device level (LocalSID with no service part) or inside a
 * sublist. Written as <SL n=".." did=".." ls=".."> with an element per item.
 * @node PRDServiceList : PRDFirstOrder ::= LocalSID PRDServiceListItem*;
 */
public class PRDServiceList extends PRDFirstOrder implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDServiceList node = (PRDServiceList)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      PRDServiceList node = (PRDServiceList)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDServiceList res = (PRDServiceList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public PRDServiceList(LocalSID localSID) {
    // this() runs first so both child slots, including the empty item List, exist before the
    // LocalSID is set.
    this();
    setLocalSID(localSID);
  }
  public void addPRDService(PRDService service) {
    addPRDServiceListItem(service);
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    // Two versions of one list with different items still count as the same entity; two lists that
    // both lack a LocalSID count as the same too.
    return data instanceof PRDServiceList && PRDData.safeEqual(((PRDServiceList)data).getLocalSID(), getLocalSID());
  }
  public boolean equals(Object o) {
    if (!(o instanceof PRDServiceList)) {
      return false;
    }
    PRDServiceList l = (PRDServiceList)o;
    // Name, LocalSID and item count are checked first. Items are then compared by position, so the
    // same items in another order make the lists unequal.
    if (!PRDData.safeEqual(l.getName(), getName()) || !PRDData.safeEqual(l.getLocalSID(), getLocalSID())
        || l.getNumPRDServiceListItem() != getNumPRDServiceListItem()) {
      return false;
    }
    for (int i = 0; i < getNumPRDServiceListItem(); i++) {
      if (!l.getPRDServiceListItem(i).equals(getPRDServiceListItem(i))) {
        return false;
      }
    }
    return true;
  }
  public int hashCode() {
    // Equal lists have equal LocalSIDs, so hashing only the LocalSID stays consistent with equals;
    // a null LocalSID hashes to 0.
    return getLocalSID() == null ? 0 : getLocalSID().hashCode();
  }
  public String getTagName() {
    return "SL";
  }
  public void initializeFromElement(XmlPullParser parser) {
    super.initializeFromElement(parser);
    String did = parser.getAttributeValue(null, "did");
    // A missing did gives a null DeviceID and a missing ls a null service part, e.g. <SL did="x">
    // yields a device-level LocalSID.
    setLocalSID(new LocalSID(did == null ? null : new DeviceID(did), parser.getAttributeValue(null, "ls")));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    writeAttributes(serializer);
    // Attributes must come before any item element; did and ls are each left out when null, which
    // reads back as null.
    if (getLocalSID() != null && getLocalSID().getDeviceID() != null)
      serializer.attribute(null, "did", getLocalSID().getDeviceID().getString());
    if (getLocalSID() != null && getLocalSID().getServicePartID() != null)
      serializer.attribute(null, "ls", getLocalSID().getServicePartID());
    for (int i = 0; i < getNumPRDServiceListItem(); i++) {
      getPRDServiceListItem(i).writeXMLElement(serializer);
    }
    serializer.endTag(null, getTagName());
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // a service or a sublist is written with the service part of its LocalSID only; the device is the list's
    if (((PRDServiceListItem)child).getLocalSID() != null)
      ((PRDServiceListItem)child).getLocalSID().setDeviceID(getLocalSID().getDeviceID());
    // The list's own LocalSID must be non-null whenever an item with a LocalSID arrives, since its
    // DeviceID is read above.
    addPRDServiceListItem((PRDServiceListItem)child);
  }
  public PRDServiceList() {
    super();
    setChild(null, 0);
    // The LocalSID slot starts empty and the item List empty.
    setChild(new List(), 1);
  }
  public PRDServiceList(LocalSID p0, List p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setLocalSID(LocalSID node) {
    setChild(node, 0);
    if (node != null) {
      // The LocalSID is also stored under "localSID" on the mirror hgraph node; passing null
      // empties the child slot without touching that value.
      _node.getValueFunc().setValue("localSID", node, null);
    }
  }
  public LocalSID getLocalSID() {
    return (LocalSID)getChild(0);
  }
  public LocalSID getLocalSIDNoTransform() {
    return (LocalSID)getChildNoTransform(0);
  }
  public void setPRDServiceListItemList(List list) {
    setChild(list, 1);
  }
  public int getNumPRDServiceListItem() {
    return getPRDServiceListItemList().getNumChild();
  }
  public PRDServiceListItem getPRDServiceListItem(int i) {
    return (PRDServiceListItem)getPRDServiceListItemList().getChild(i);
  }
  public void addPRDServiceListItem(PRDServiceListItem node) {
    List list = getPRDServiceListItemList();
    list.setChild(node, list.getNumChild());
  }
  public void setPRDServiceListItem(PRDServiceListItem node, int i) {
    List list = getPRDServiceListItemList();
    list.setChild(node, i);
  }
  public List getPRDServiceListItemList() {
    return (List)getChild(1);
  }
  public List getPRDServiceListItemListNoTransform() {
    return (List)getChildNoTransform(1);
  }
}
