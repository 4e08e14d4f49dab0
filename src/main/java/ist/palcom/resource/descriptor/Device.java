/*
 * Models one device node in a resource tree, with child 0 holding its DeviceInfo and child 1
 * holding a List of ServiceListPart entries. Each public attribute method marks itself, or its
 * argument, as in progress and delegates to a private _compute method. It then clears the mark, so
 * a nested call with the same input throws a RuntimeException instead of recursing. flushCache and
 * clone reset these marks. localLookup searches the device itself first and then each service,
 * while universe() and Define_Device_parentDevice hand queries to or from the parent chain.
 */
package ist.palcom.resource.descriptor;

import java.util.HashSet;
import java.util.Set;

/**
 * Representing a device node in a PalCom network. 
 * A device node consists of name, address, and any number of services.
 */
public class Device extends NetworkNode implements Cloneable {
  /**
   * Resets every re-entry flag and argument set after the superclass flush, so later attribute
   * calls start with nothing marked as in progress.
   */
  public void flushCache() {
    super.flushCache();
    getBrowserLabel_visited = false;
    localLookup_Object_visited = new HashSet(4);
    isResource_AbstractResourceAddress_visited = new HashSet(4);
    matchesInfo_Info_visited = new HashSet(4);
    matches_Object_visited = new HashSet(4);
    getName_visited = false;
    getAddress_visited = false;
    getNumServiceListPart_visited = false;
    getServiceListPart_int_visited = new HashSet(4);
    universe_visited = false;
  }

  /**
   * Fresh sets and false flags are assigned here so the copy never shares in-progress marks with
   * the node it was cloned from.
   */
  public Object clone() throws CloneNotSupportedException {
    Device node = (Device) super.clone();
    node.getBrowserLabel_visited = false;
    node.localLookup_Object_visited = new HashSet(4);
    node.isResource_AbstractResourceAddress_visited = new HashSet(4);
    node.matchesInfo_Info_visited = new HashSet(4);
    node.matches_Object_visited = new HashSet(4);
    node.getName_visited = false;
    node.getAddress_visited = false;
    node.getNumServiceListPart_visited = false;
    node.getServiceListPart_int_visited = new HashSet(4);
    node.universe_visited = false;
    return node;
  }

  /**
   * Gives the clone its own children array, but the child nodes in it are still shared with the
   * original. If cloning fails, it prints an error and returns null.
   */
  public ASTNode copy() {
    try {
      Device node = (Device) clone();
      if (children != null) node.children = (ASTNode[]) children.clone();
      return node;
    }
    catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }

  /**
   * Deep copy: each non-null child is fullCopied recursively into the shallow copy's separate
   * array, while null slots stay null.
   */
  public ASTNode fullCopy() {
    Device res = (Device) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if (node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

  
	/**
	 * Only the services are exposed, in list order, and the DeviceInfo child is not included. An
	 * empty service list yields a zero-length array.
	 */
	public Object[] getChildArray() {
		int cnt = getNumService();
		Object[] tmp = new Object[cnt];
		
		for (int i = 0; i < cnt; i++) {
			tmp[i] = getService(i); 
		}
		return tmp;
	}
  
	/**
	 * Relies on child 0, so a device built with the no-argument constructor throws
	 * NullPointerException here until setInfo is called.
	 */
	public String toString() {
		return "Device: "+getInfo().toString();
	}

  /**
   * Slot 1 starts as an empty List so that getNumService, getService and addService work before
   * any service exists. Slot 0 stays empty.
   */
  public Device() {
    super();

    setChild(null, 0);
    setChild(new List(), 1);

  }

	
  /**
   * Stores both arguments as given. getService later casts each list entry to ServiceListPart.
   */
  public Device(DeviceInfo info, List list) {
	  super();
	  setChild(info, 0);
	  setChild(list, 1);
  }
  
  /**
   * Slot 0 holds the info and slot 1 holds the service list.
   */
  protected int numChildren() {
    return 2;
  }

  public void setInfo(DeviceInfo node) {
    setChild(node, 0);
  }

  public DeviceInfo getInfo() {
    return (DeviceInfo) getChild(0);
  }

	
  public DeviceInfo getInfoNoTransform() {
    return (DeviceInfo) getChildNoTransform(0);
  }

  public void setServiceList(List list) {
    setChild(list, 1);
  }

  public int getNumService() {
    return getServiceList().getNumChild();
  }

  public ServiceListPart getService(int i) {
    return (ServiceListPart) getServiceList().getChild(i);
  }

  /**
   * Appends by writing at index getNumChild(). With two services, for example, the new one lands
   * in slot 2.
   */
  public void addService(ServiceListPart node) {
    List list = (List)getServiceList();
    
    list.setChild(node, list.getNumChild()); 
  }

  /**
   * Overwrites the entry at index i instead of inserting.
   */
  public void setService(ServiceListPart node, int i) {
	  List list = (List) getServiceList();  
	  list.setChild(node, i);
  }
  
  public List getServiceList() {
    return (List) getChild(1);
  }

  public List getServiceListNoTransform() {
    return (List) getChildNoTransform(1);
  }

  protected boolean getBrowserLabel_visited = false;

  /**
   * The flag makes a call to getBrowserLabel from inside its own computation throw instead of
   * looping forever.
   */
  public String getBrowserLabel() {
    if (getBrowserLabel_visited) throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    getBrowserLabel_visited  = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
    getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }

  /**
   * Combines the info name with getStatus(). A name "Lamp" gives "Lamp[" followed by the status
   * and "]".
   */
  private String getBrowserLabel_compute() {
      return getInfo().getName() + "[" + getStatus() + "]";

  }

  /**
   * Keyed by argument, so only a nested call with an equal argument counts as circular. Calls with
   * different arguments may nest.
   */
  protected Set localLookup_Object_visited = new HashSet(4);

  public NetworkNode localLookup(Object o) {
    Object _parameters = o;
    if (localLookup_Object_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: localLookup in class: ");
    localLookup_Object_visited.add(_parameters);
    NetworkNode localLookup_Object_value = localLookup_compute(o);
    localLookup_Object_visited.remove(_parameters);
    return localLookup_Object_value;
  }

  /**
   * Locks the Universe returned by universe(), so the search is serialized with other code locking
   * that same object. The device wins if it matches, then services are tried in index order, the
   * first non-null result is returned, and null means no match.
   */
  private NetworkNode localLookup_compute(Object o) 
  {
      synchronized (universe()) {
    	  if (this.matches(o))
    		  return this;
    	  for (int i = 0 ; i < this.getNumService() ; i++) {
    		  NetworkNode n = this.getService(i).localLookup(o);
    		  if (n != null) 
    			  return n;
    	  }
    	  
    	  return null;
      }
  }

  protected Set isResource_AbstractResourceAddress_visited = new HashSet(4);

  public boolean isResource(AbstractResourceAddress a) {
    Object _parameters = a;
    if (isResource_AbstractResourceAddress_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: isResource in class: ");
    isResource_AbstractResourceAddress_visited.add(_parameters);
    boolean isResource_AbstractResourceAddress_value = isResource_compute(a);
    isResource_AbstractResourceAddress_visited.remove(_parameters);
    return isResource_AbstractResourceAddress_value;
  }

  private boolean isResource_compute(AbstractResourceAddress a) 
  {
	  // Compares through DeviceAddress.equals, which checks whether the PRDDevices are about the
	  // same entity. When getAddress() is null, this call throws NullPointerException.
	  return getAddress().equals(a);
  }

  protected Set matchesInfo_Info_visited = new HashSet(4);

  public boolean matchesInfo(Info i) {
    Object _parameters = i;
    if (matchesInfo_Info_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: matchesInfo in class: ");
    matchesInfo_Info_visited.add(_parameters);
    boolean matchesInfo_Info_value = matchesInfo_compute(i);
    matchesInfo_Info_visited.remove(_parameters);
    return matchesInfo_Info_value;
  }

  private boolean matchesInfo_compute(Info i) 
  {
	  // An Info matches when its address equals this device's address.
	  return isResource(i.getAddress());
  }

  protected Set matches_Object_visited = new HashSet(4);

  public boolean matches(Object o) {
    Object _parameters = o;
    if (matches_Object_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: matches in class: ");
    matches_Object_visited.add(_parameters);
    boolean matches_Object_value = matches_compute(o);
    matches_Object_visited.remove(_parameters);
    return matches_Object_value;
  }

  /**
   * Addresses are compared directly and Info objects by their address. Any other type, including
   * null, fails both instanceof tests and gives false.
   */
  private boolean matches_compute(Object o)
  {
      if (o instanceof AbstractResourceAddress) {
          return this.isResource((AbstractResourceAddress) o);
      }
	  if (o instanceof Info) {
		  return matchesInfo((Info) o);
	  }
	  
	  return false;
  }

  protected boolean getName_visited = false;

  public String getName() {
    if (getName_visited) throw new RuntimeException("Circular definition of attr: getName in class: ");
    getName_visited = true;
    String getName_value = getName_compute();
    getName_visited = false;
    return getName_value;
  }

  /**
   * Returns null when no DeviceInfo is attached.
   */
  private String getName_compute() {
    if (getInfo() != null)
        return getInfo().getName();
    return null;

  }

  protected boolean getAddress_visited = false;

  public DeviceAddress getAddress() {
    if (getAddress_visited) throw new RuntimeException("Circular definition of attr: getAddress in class: ");
    getAddress_visited = true;
    DeviceAddress getAddress_value = getAddress_compute();
    getAddress_visited = false;
    return getAddress_value;
  }

  /**
   * getInfo() is typed DeviceInfo, so the instanceof test fails only for a null child, and then
   * null is returned.
   */
  private DeviceAddress getAddress_compute() {
      if (getInfo() instanceof DeviceInfo) {
          return ((DeviceInfo)getInfo()).getDeviceAddress();
      }
      return null;

  }

  protected boolean getNumServiceListPart_visited = false;

  public int getNumServiceListPart() {
    if (getNumServiceListPart_visited) throw new RuntimeException("Circular definition of attr: getNumServiceListPart in class: ");
    getNumServiceListPart_visited = true;
    int getNumServiceListPart_value = getNumServiceListPart_compute();
    getNumServiceListPart_visited = false;
    return getNumServiceListPart_value;
  }

  /**
   * Same count as getNumService.
   */
  private int getNumServiceListPart_compute() {
      return getNumService();

  }

  protected Set getServiceListPart_int_visited = new HashSet(4);

  public ServiceListPart getServiceListPart(int i) {
    // Boxes the index so the guard set can key on it.
    Object _parameters = new Integer(i);
    if (getServiceListPart_int_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: getServiceListPart in class: ");
    getServiceListPart_int_visited.add(_parameters);
    ServiceListPart getServiceListPart_int_value = getServiceListPart_compute(i);
    getServiceListPart_int_visited.remove(_parameters);
    return getServiceListPart_int_value;
  }

  private ServiceListPart getServiceListPart_compute(int i) {
      return getService(i);

  }

  protected boolean universe_visited = false;

  /**
   * Asks the parent for the Universe, passing this node as the caller. A node without a parent
   * throws NullPointerException here.
   */
  public Universe universe() {
    if (universe_visited) throw new RuntimeException("Circular definition of attr: universe in class: ");
    universe_visited = true;
    Universe universe_value = getParent().Define_Universe_universe(this, null);
    universe_visited = false;
    return universe_value;
  }

  /**
   * Descendants reached through the service list get this device as their parent device. Requests
   * from any other caller are forwarded up with this node as the new caller.
   */
  public Device Define_Device_parentDevice(ASTNode caller, ASTNode child) {
    if (caller == getServiceListNoTransform()) {
      int childIndex = caller.getIndexOfChild(child);
      return this;
    }
    else {
      return getParent().Define_Device_parentDevice(this, caller);  }
  }

}
