package ist.palcom.resource.descriptor;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomThread;

/**
 * The control interface of a service, described by a PRDServiceFMDescription. A service holds its
 * own proxy; a customer builds one from the provider's description. Commands invoked or updated
 * on the proxy go as CommandEvents to the receivers registered for their direction.
 */
public class ServiceProxy extends Group implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceProxy node = (ServiceProxy)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
        ServiceProxy node = (ServiceProxy)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ServiceProxy res = (ServiceProxy)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * An empty command list under a new description with the given name.
   */
  public ServiceProxy(String name) {
    this(new PRDServiceFMDescription(name), new List());
  }
  public LocalSID getLocalSID() {
    return getInfo().getLocalSID();
  }
  /**
   * Null when the description has no LocalSID.
   */
  public DeviceID getDeviceID() {
    return getLocalSID() == null ? null : getLocalSID().getDeviceID();
  }
  /**
   * Both start empty. Each add replaces the array with a longer one, so a fireCommand already
   * looping keeps the array it began with.
   */
  private PalcomThread[] inCommandReceivers = new PalcomThread[0];
  private PalcomThread[] outCommandReceivers = new PalcomThread[0];
  /**
   * The receiver gets a CommandEvent for every "in" command invoked or updated on this proxy.
   */
  public void addInCommandReceiver(PalcomThread receiver) {
    inCommandReceivers = add(inCommandReceivers, receiver);
  }
  /**
   * The receiver gets a CommandEvent for every "out" command invoked or updated on this proxy.
   */
  public void addOutCommandReceiver(PalcomThread receiver) {
    outCommandReceivers = add(outCommandReceivers, receiver);
  }
  /**
   * Makes a new array one longer, with the receiver last. A receiver added twice is in it twice
   * and gets every event twice.
   */
  private static PalcomThread[] add(PalcomThread[] receivers, PalcomThread receiver) {
    PalcomThread[] tmp = new PalcomThread[receivers.length + 1];
    System.arraycopy(receivers, 0, tmp, 0, receivers.length);
    tmp[receivers.length] = receiver;
    return tmp;
  }
  /**
   * Puts a CommandEvent with a copy of the command as it is now, this proxy as its source, to
   * each receiver of the command's direction, so a later invoke or update of the command does not
   * change what the event holds.
   */
  public void fireCommand(Command command) {
    // Any direction other than "in", null included, goes to the out receivers.
    PalcomThread[] receivers = "in".equals(command.getDirection()) ? inCommandReceivers : outCommandReceivers;
    // One copy is made and shared by the events of all receivers.
    Command copy = (Command) command.fullCopy();
    // The copy's parameters share their infos with its command info, as the command's do, so
    // a message built from it carries their data refs.
    for (int i = 0; i < copy.getNumParam(); i++) {
      copy.getInfo().setParamInfo(copy.getParam(i).getInfo(), i);
    }
    for (int i = 0; i < receivers.length; i++) {
      receivers[i].putEvent(new CommandEvent(copy, this));
    }
  }
  /**
   * Takes a command that arrived from the other side: the matching command of this proxy gets its
   * parameter data and is fired. A command this proxy does not have is ignored.
   */
  public void update(Command command) {
    // Parameters are matched by ID, not by position. One missing from the incoming command keeps
    // its old data. The command fires even if no data changed.
    Command own = findMatchingCommand(command);
    if (own == null) {
      return;
    }
    for (int i = 0; i < own.getNumParam(); i++) {
      Param p = command.getParam(own.getParam(i).getID());
      if (p != null) {
        own.getParam(i).setData(p.getData());
      }
    }
    fireCommand(own);
  }
  public ServiceProxy() {
    super();
  }
  public ServiceProxy(PRDServiceFMDescription p0, List p1) {
    super(p0, p1);
  }
  public void setInfo(PRDServiceFMDescription node) {
    setChild(node, 0);
  }
  public PRDServiceFMDescription getInfo() {
    return (PRDServiceFMDescription)getChild(0);
  }
  public PRDServiceFMDescription getInfoNoTransform() {
    return (PRDServiceFMDescription)getChildNoTransform(0);
  }
}
