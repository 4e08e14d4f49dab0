package ist.palcom.resource.descriptor;

import java.util.HashSet;
import java.util.Set;

public class Network extends NetworkNode implements Cloneable {
  public Network() {
    super();
    // Child 0 always holds the device List, so the device accessors have a list to count and
    // append to.
    setChild(new List(), 0);
  }
  /**
   * @apilevel internal
   */
  public Network(String p0, List p1) {
    setName(p0);
    // p1 becomes the DeviceList.
    setChild(p1, 0);
  }
  /**
   * @apilevel internal
   */
  protected int numChildren() {
    return 1;
  }
  /** @apilevel internal 
   */
  public void flushCache() {
    super.flushCache();
    getBrowserLabel_visited = false;
    // A fresh set, keyed by argument, so nested lookups for different addresses are allowed and
    // only a repeated address throws.
    localLookup_Object_visited = new HashSet(4);
    universe_visited = false;
  }
  /** @apilevel internal 
   */
  public Object clone() throws CloneNotSupportedException {
    Network node = (Network)super.clone();
    node.getBrowserLabel_visited = false;
    // super.clone() copies the set reference; a new set keeps the copy and the original from
    // sharing re-entry state.
    node.localLookup_Object_visited = new HashSet(4);
    node.universe_visited = false;
    return node;
  }
  /** @apilevel internal 
   */
  public ASTNode copy() {
      try {
          Network node = (Network) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /** @apilevel internal 
   */
  public ASTNode fullCopy() {
    Network res = (Network)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = (ASTNode)getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * @apilevel internal
   */
  public Object[] getChildArray() {
    // Returns the devices themselves, not the List node held at child 0.
    Object[] tmp = new Object[getNumDevice()];
    for(int i = 0; i < getNumDevice(); i++) {
      tmp[i] = getDevice(i);
    }
    return tmp;
  }
  /** @apilevel internal 
   */
  public void setName(String value) {
    tokenString_Name = value;
  }
  /** @apilevel internal 
   */
  private String tokenString_Name;
  public String getName() {
    return tokenString_Name;
  }
  /**
   * Setter for DeviceList
   * @apilevel high-level
   */
  public void setDeviceList(List list) {
    setChild(list, 0);
  }
  /**
   * @return number of children in DeviceList
   * @apilevel high-level
   */
  public int getNumDevice() {
    return getDeviceList().getNumChild();
  }
  /**
   * Getter for a child in the list DeviceList
   * @apilevel high-level
   */
  public Device getDevice(int i) {
    return (Device)getDeviceList().getChild(i);
  }
  /**
   * Add element to DeviceList
   * @apilevel high-level
   */
  public void addDevice(Device node) {
    List list = getDeviceList();
    // Appending at index getNumChild() adds the device after the existing ones.
    list.setChild(node, list.getNumChild());
  }
  /**
   * Setter for a child in the list DeviceList
   * @apilevel high-level
   */
  public void setDevice(Device node, int i) {
      List list = getDeviceList();
      list.setChild(node, i);
  }
  /**
   * Getter for DeviceList
   * @apilevel high-level
   */
  public List getDeviceList() {
    return (List)getChild(0);
  }
  /**
   * Retrieves the DeviceList list without
   * triggering rewrites.
   * @apilevel high-level
   */
  public List getDeviceListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  /**
   * Returns the name of this {@link Network} object as a label
   * for its representation in the BasicResourceBrowser.
   * @return The name of this {@link Network} object as a label.
   * @attribute syn
   * @aspect ResourceTreeBrowserSupport
   */
  protected boolean getBrowserLabel_visited = false;
  public String getBrowserLabel() {
    if(getBrowserLabel_visited)
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
    getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
  /** @apilevel internal 
   */
  private String getBrowserLabel_compute() {
		return getName();
	}
  /**
   * Calls localLookup on each <code>Device</code> in <code>DeviceList</code>
   * of this {@link Network} object and returns the first non-null result.
   * @param addr The {@link Object} to look for.
   * @return the first match found, or null.
   * @attribute syn
   * @aspect ResourceSystemPrivateAddDevice
   */
  protected Set localLookup_Object_visited = new HashSet(4);
  public NetworkNode localLookup(Object addr) {
    // The re-entry check runs under the same Universe lock as the device scan, so lookups from
    // other threads do not share the visited set at the same time.
    synchronized (universe()) {
    Object _parameters = addr;
    // Membership uses the address's equals and hashCode, so an equal but distinct address also
    // counts as re-entry.
    if(localLookup_Object_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: localLookup in class: ");
    localLookup_Object_visited.add(_parameters);
    NetworkNode localLookup_Object_value = localLookup_compute(addr);
    localLookup_Object_visited.remove(_parameters);
    return localLookup_Object_value;
    }
  }
  /** @apilevel internal 
   */
  private NetworkNode localLookup_compute(Object addr) {
		// The whole device scan holds the lock of the Universe ancestor. universe() is evaluated
		// before the lock is taken.
		synchronized (universe()) {
			for(int i = 0; i < getNumDevice(); i++) {
				NetworkNode n = getDevice(i).localLookup(addr);
				// Devices are searched in list order, and the first non-null result wins.
				if (n != null) {
					return n;
				}
			}
			
			return null;
		}
	}
  /**
   * Finds the first <code>Universe</code> ancestor and returns it.
   * @return the first <code>Universe</code> ancestor.
   * @attribute inh
   * @aspect ResourceSystemPrivateAddDevice
   */
  protected boolean universe_visited = false;
  public Universe universe() {
    if(universe_visited)
      throw new RuntimeException("Circular definition of attr: universe in class: ");
    universe_visited = true;
    // An inherited attribute: the parent answers on behalf of this node.
    Universe universe_value = getParent().Define_Universe_universe(this, null);
    universe_visited = false;
    return universe_value;
  }
}
