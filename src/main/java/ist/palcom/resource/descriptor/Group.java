/*
 * Represents a control item that nests other control items. Slot 0 holds its GroupInfo, which
 * supplies the help text; slot 1 holds a List of child ControlItems. Searches and both
 * data-reference passes recurse depth-first through the children in list order.
 * addControlItemAndInfo keeps the instance tree and the info tree in step by also adding the
 * child's info to this group's GroupInfo. The browser label is guarded by a visited flag that
 * flushCache and clone reset.
 */
package ist.palcom.resource.descriptor;

import java.util.ArrayList;

public class Group extends ControlItem implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getBrowserLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    Group node = (Group)super.clone();
    node.getBrowserLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
        Group node = (Group)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    Group res = (Group)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Yields an array of the direct child items, or null when there are none. A NullPointerException
   * while reading them, such as a missing list, is printed and turned into null.
   */
  public Object[] getChildArray() {
		try{
			int i = getNumControlItem();
			Object[] tmp = (i > 0) ? new Object[i] : null;
			for(int j = 0; j < i; j++){
				tmp[j] = getControlItem(j);
			}
			return tmp;
		}catch(NullPointerException e){
			e.printStackTrace();
			return null;
		}
	}
  /**
   * The list goes into slot 1 with its parent set explicitly. The GroupInfo built from the id then
   * fills slot 0.
   */
  public Group(String id) {
    setChild(new List(), 1);
    getChildNoTransform(1).setParent(this);
    setInfo(new GroupInfo(id));
  }
  public PRDData getInfoAsInfo() {
    return getInfo();
  }
  /**
   * Help text lives on the GroupInfo, so the info slot must be set.
   */
  public String getHelp() {
    return getInfo().getHelp();
  }
  public void setHelp(String help) {
    getInfo().setHelp(help);
  }
  /**
   * Checks this group first, then each child's subtree in list order, and returns the first match.
   * id must be non-null because equals is called on it.
   */
  public ControlItem findItem(String id) {
    if (id.equals(getID())) {
      return this;
    }
    for (int i = 0; i < getNumControlItem(); i++) {
      ControlItem match = getControlItem(i).findItem(id);
      if (match != null) {
        return match;
      }
    }
    return null;
  }
  /**
   * Only descendants are asked; the group itself never matches a command.
   */
  public Command findMatchingCommand(Command command) {
    for (int i = 0; i < getNumControlItem(); i++) {
      Command match = getControlItem(i).findMatchingCommand(command);
      if (match != null) {
        return match;
      }
    }
    return null;
  }
  /**
   * Visits the children in the same depth-first list order as setDataAccordingToDataRefs, so both
   * passes walk the items identically.
   */
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
    for (int i = 0; i < getNumControlItem(); i++) {
      getControlItem(i).setDataRefsAndAddDataToList(dataList);
    }
  }
  public void setDataAccordingToDataRefs(byte[][] data) {
    for (int i = 0; i < getNumControlItem(); i++) {
      getControlItem(i).setDataAccordingToDataRefs(data);
    }
  }
  /**
   * The child's info is added only for Command, Group and Param. Other ControlItem types are added
   * to the item list without info.
   */
  public void addControlItemAndInfo(ControlItem item) {
    addControlItem(item);
    if (item instanceof Command)
      getInfo().addControlInfo(((Command)item).getInfo());
    else if (item instanceof Group)
      getInfo().addControlInfo(((Group)item).getInfo());
    else if (item instanceof Param)
      getInfo().addControlInfo(((Param)item).getInfo());
  }
  /**
   * Delegates to GroupInfo, whose equality check compares structure recursively.
   */
  public boolean isAboutTheSameEntityAs(PRDData data) {
    return getInfo().isAboutTheSameEntityAs(data);
  }
  /**
   * The info slot starts null, so getHelp and setHelp fail until setInfo is called.
   */
  public Group() {
    setChild(null, 0);
    setChild(new List(), 1);
  }
  public Group(GroupInfo p0, List p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setInfo(GroupInfo node) {
    setChild(node, 0);
  }
  public GroupInfo getInfo() {
    return (GroupInfo)getChild(0);
  }
  public GroupInfo getInfoNoTransform() {
    return (GroupInfo)getChildNoTransform(0);
  }
  public void setControlItemList(List list) {
    setChild(list, 1);
  }
  public int getNumControlItem() {
    return getControlItemList().getNumChild();
  }
  public ControlItem getControlItem(int i) {
    return (ControlItem)getControlItemList().getChild(i);
  }
  public void addControlItem(ControlItem node) {
    List list = getControlItemList();
    list.setChild(node, list.getNumChild());
  }
  public void setControlItem(ControlItem node, int i) {
    List list = getControlItemList();
    list.setChild(node, i);
  }
  public List getControlItemList() {
    return (List)getChild(1);
  }
  public List getControlItemListNoTransform() {
    return (List)getChildNoTransform(1);
  }
  protected boolean getBrowserLabel_visited = false;
  public String getBrowserLabel() {
    if(getBrowserLabel_visited)
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
    getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
  /**
   * Falls back to "Group" when there is no ID.
   */
  private String getBrowserLabel_compute() {  return getID() == null ? "Group" : getID();  }
}
