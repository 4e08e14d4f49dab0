package ist.palcom.resource.descriptor;

import ist.palcom.mal.Message;

import java.util.ArrayList;

/**
 * A command of a service: its CommandInfo (child 0) and its parameters (child 1).
 * @node Command : ControlItem ::= Info:CommandInfo Param*;
 */
public class Command extends ControlItem implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Command node = (Command)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
        Command node = (Command)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    Command res = (Command)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * @param direction "in" for commands sent to the service, "out" for those it sends
   */
  public Command(String id, String direction) {
    // The parameter list starts empty. Use addParamAndInfo to add parameters.
    this(new CommandInfo(id, direction), new List());
  }
  public PRDData getInfoAsInfo() {
    return getInfo();
  }
  public String getDirection() {
    return getInfo().getDirection();
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    return getInfo().isAboutTheSameEntityAs(data);
  }
  /**
   * Keeps the info's parameter list parallel to the parameters.
   */
  public void addParamAndInfo(Param param) {
    addParam(param);
    // The parameter and its info are added in the same order, so index i matches in both lists.
    getInfo().addParamInfo(param.getInfo());
  }
  /**
   * The first parameter with the given id, or null.
   */
  public Param getParam(String id) {
    for (int i = 0; i < getNumParam(); i++) {
      // id must not be null, since equals is called on it.
      if (id.equals(getParam(i).getID())) {
        return getParam(i);
      }
    }
    return null;
  }
  /**
   * This command if it has the id, otherwise the parameter with that id, or null.
   */
  public ControlItem findItem(String id) {
    if (id.equals(getID())) {
      return this;
    }
    return getParam(id);
  }
  /**
   * This command when it has the id and the direction of the given one.
   */
  public Command findMatchingCommand(Command command) {
    // Both the id and the direction must match. A command with the same id and the other direction
    // does not match.
    if (PRDData.safeEqual(command.getID(), getID()) && PRDData.safeEqual(command.getDirection(), getDirection())) {
      return this;
    }
    return null;
  }
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
    for (int i = 0; i < getNumParam(); i++) {
      getParam(i).setDataRefsAndAddDataToList(dataList);
    }
  }
  public void setDataAccordingToDataRefs(byte[][] data) {
    for (int i = 0; i < getNumParam(); i++) {
      getParam(i).setDataAccordingToDataRefs(data);
    }
  }
  /**
   * The service proxy this command belongs to, found up the tree, or null.
   */
  public ServiceProxy getServiceProxy() {
    ASTNode node = getParent();
    while (node != null && !(node instanceof ServiceProxy)) {
      node = node.getParent();
    }
    // The result is null when no ancestor is a ServiceProxy.
    return (ServiceProxy)node;
  }
  /**
   * Hands this command to the receivers of its proxy for its direction.
   */
  public void invoke() {
    // The command must sit under a ServiceProxy, or this throws.
    getServiceProxy().fireCommand(this);
  }
  /**
   * The command as a multi-part message: the XML of its info first, then the data of each
   * parameter, in the order of the dataRefs written into the info.
   */
  public Message getMessage() {
    ArrayList dataList = new ArrayList();
    // This must run before getXMLData, because it writes the dataRefs into the info that the XML
    // then carries.
    setDataRefsAndAddDataToList(dataList);
    Message message = new Message(Message.MULTI_PART);
    // Part 0 is the XML. Parts 1 onward are dataList in order, one per entry.
    message.addPart(new Message(getInfo().getXMLData()));
    for (int i = 0; i < dataList.size(); i++) {
      byte[] data = (byte[]) dataList.get(i);
      // Null data goes out as an empty part, so the part positions still match the dataRefs.
      message.addPart(new Message(data == null ? new byte[0] : data));
    }
    return message;
  }
  public Command() {
    setChild(null, 0);
    // The no-arg constructor leaves the info unset but gives an empty parameter list.
    setChild(new List(), 1);
  }
  public Command(CommandInfo p0, List p1) {
    setChild(p0, 0);
    setChild(p1, 1);
  }
  protected int numChildren() {
    return 2;
  }
  public void setInfo(CommandInfo node) {
    setChild(node, 0);
  }
  public CommandInfo getInfo() {
    return (CommandInfo)getChild(0);
  }
  public CommandInfo getInfoNoTransform() {
    return (CommandInfo)getChildNoTransform(0);
  }
  public void setParamList(List list) {
    setChild(list, 1);
  }
  public int getNumParam() {
    return getParamList().getNumChild();
  }
  public Param getParam(int i) {
    return (Param)getParamList().getChild(i);
  }
  public void addParam(Param node) {
    List list = getParamList();
    list.setChild(node, list.getNumChild());
  }
  public void setParam(Param node, int i) {
    List list = getParamList();
    list.setChild(node, i);
  }
  public List getParamList() {
    return (List)getChild(1);
  }
  public List getParamListNoTransform() {
    return (List)getChildNoTransform(1);
  }
}
