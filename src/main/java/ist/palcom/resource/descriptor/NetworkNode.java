package ist.palcom.resource.descriptor;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the network tree nodes. Each attribute keeps a visited flag or a per-argument set, and a
 * nested evaluation with the same arguments throws.
 */
public abstract class NetworkNode extends ASTNode  implements Cloneable {
  /** @apilevel internal 
   */
  protected int numChildren() {
    return 0;
  }
  /** @apilevel internal 
   */
  public void flushCache() {
    super.flushCache();
    // Fresh sets, not cleared ones, so a clone never shares them; this also clears entries left
    // behind when a computation threw.
    isResource_AbstractResourceAddress_visited = new HashSet(4);
    matchesInfo_Info_visited = new HashSet(4);
    matches_Object_visited = new HashSet(4);
    getNumServiceListPart_visited = false;
    getServiceListPart_int_visited = new HashSet(4);
    lookup_Object_visited = new HashSet(4);
  }
  /** @apilevel internal 
   */
  public Object clone() throws CloneNotSupportedException {
    NetworkNode node = (NetworkNode)super.clone();
    // super.clone() copies these references, so every set is replaced to keep the copy's re-entry
    // state separate.
    node.isResource_AbstractResourceAddress_visited = new HashSet(4);
    node.matchesInfo_Info_visited = new HashSet(4);
    node.matches_Object_visited = new HashSet(4);
    node.getNumServiceListPart_visited = false;
    node.getServiceListPart_int_visited = new HashSet(4);
    node.lookup_Object_visited = new HashSet(4);
    return node;
  }
  /**
   * Returns null since a <code>NetworkNode</code> has no children by default.
   * @return <code>null</code>
   * @apilevel low-level
   * @ast method 
   */
  public Object[] getChildArray() {
    // Prints to standard output and returns null, so callers must handle a null child array.
    System.out.println("NetworkNode.getChildArray(" + this + ")");
    return null;
  }
  /**
   * The latest status of this {@link NetworkNode} object and its help text.
   */
  private char latestStatus;
  private String latestStatusHelpText;
  
  public char getStatus() {
  	return latestStatus;
  } 
  
  public String getStatusHelpText() {
  	return latestStatusHelpText;
  } 
  
  /**
   * Returns true if the latest status is 'R' or 'Y'.
   * @ast method 
   */
  public boolean isNotOK() {
  	// Only 'R' and 'Y' count as not OK; every other value, including the unset one, counts as OK.
  	return latestStatus == 'R' ||
  		latestStatus == 'Y';
  }
  /**
   * Sets the status of this {@link NetworkNode} object and
   * sets the help text to <code>"???"</code>.
   * @param The status of this {@link NetworkNode} object.
   * @ast method 
   */
  public void setLatestStatus(char c) {
  	latestStatus = c;
  	// Any help text set earlier is replaced by "???".
  	latestStatusHelpText = "???";
  }
  /**
   * Sets the status and help text of this {@link NetworkNode} object.
   * @param The status information for this {@link NetworkNode} object.
   * @ast method 
   */
  public void setLatestStatus(ResourceStatusInfo i) {
  	// The status is narrowed to char, the form isNotOK compares against 'R' and 'Y'.
  	latestStatus = (char)i.getStatus();
  	latestStatusHelpText = i.getHelpText();
  }
  /**
   * Default implementation always returns false.
   * This method must be overridden by subclasses which are resources.
   * @param addr The resource address to match against.
   * @return <code>true</code> if this {@link NetworkNode} object is a resource node with the supplied address.
   * @attribute syn
   * @aspect Service
   */
  protected Set isResource_AbstractResourceAddress_visited = new HashSet(4);
  /**
   * Subclasses that are resources override this; the base answer is always false.
   */
  public boolean isResource(AbstractResourceAddress a) {
    Object _parameters = a;
    if(isResource_AbstractResourceAddress_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: isResource in class: ");
    isResource_AbstractResourceAddress_visited.add(_parameters);
    boolean isResource_AbstractResourceAddress_value = isResource_compute(a);
    isResource_AbstractResourceAddress_visited.remove(_parameters);
    return isResource_AbstractResourceAddress_value;
  }
  /** @apilevel internal 
   */
  private boolean isResource_compute(AbstractResourceAddress a) {
		return false;
	}
  /**
   * Default implementation for all non-resource implementations.
   * Always returns <code>false</code>.
   * @param Information about a resource to match
   * @return <code>true</code> if this {@link NetworkNode} object has a resource matching the supplied resource information
   * @attribute syn
   * @aspect Info
   */
  protected Set matchesInfo_Info_visited = new HashSet(4);
  public boolean matchesInfo(Info i) {
    Object _parameters = i;
    if(matchesInfo_Info_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matchesInfo in class: ");
    matchesInfo_Info_visited.add(_parameters);
    boolean matchesInfo_Info_value = matchesInfo_compute(i);
    matchesInfo_Info_visited.remove(_parameters);
    return matchesInfo_Info_value;
  }
  /** @apilevel internal 
   */
  private boolean matchesInfo_compute(Info i) {
		return false;
	}
  /**
   * Generic implementation, always returns <code>false</code>.
   * @param o Another object to compare with
   * @return <code>false</code>
   * @attribute syn
   * @aspect Adding
   */
  protected Set matches_Object_visited = new HashSet(4);
  public boolean matches(Object o) {
    Object _parameters = o;
    if(matches_Object_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matches in class: ");
    matches_Object_visited.add(_parameters);
    boolean matches_Object_value = matches_compute(o);
    matches_Object_visited.remove(_parameters);
    return matches_Object_value;
  }
  /** @apilevel internal 
   */
  private boolean matches_compute(Object o) {
		return false;
	}
  /**
   * Generic implementation, zero ServiceListPart entries.
   * @return 0
   * @attribute syn
   * @aspect Service
   */
  protected boolean getNumServiceListPart_visited = false;
  public int getNumServiceListPart() {
    if(getNumServiceListPart_visited)
      throw new RuntimeException("Circular definition of attr: getNumServiceListPart in class: ");
    getNumServiceListPart_visited = true;
    int getNumServiceListPart_value = getNumServiceListPart_compute();
    getNumServiceListPart_visited = false;
    return getNumServiceListPart_value;
  }
  /** @apilevel internal 
   */
  private int getNumServiceListPart_compute() {
    return 0;
  }
  /**
   * Generic implementation, always returns null.
   * @param index Index of the requested ServiceListPart
   * @return <code>null</code>
   * @attribute syn
   * @aspect Service
   */
  protected Set getServiceListPart_int_visited = new HashSet(4);
  public ServiceListPart getServiceListPart(int index) {
    // The index is boxed so re-entry is tracked per index; Integer compares by value, so the same
    // index requested again during evaluation throws.
    Object _parameters = new Integer(index);
    if(getServiceListPart_int_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: getServiceListPart in class: ");
    getServiceListPart_int_visited.add(_parameters);
    ServiceListPart getServiceListPart_int_value = getServiceListPart_compute(index);
    getServiceListPart_int_visited.remove(_parameters);
    return getServiceListPart_int_value;
  }
  /** @apilevel internal 
   */
  private ServiceListPart getServiceListPart_compute(int index) {
		return null;
	}
  /**
   * Looks up the supplied address through the inherited lookup definition of the ancestors.
   * @param addr The resource address to look for.
   * @return the node found by the ancestors, or null.
   * @attribute inh
   * @aspect Lookup
   */
  protected Set lookup_Object_visited = new HashSet(4);
  public NetworkNode lookup(Object addr) {
    Object _parameters = addr;
    if(lookup_Object_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookup in class: ");
    lookup_Object_visited.add(_parameters);
    // This node is passed as the caller so the parent can decide the answer by which child is
    // asking.
    NetworkNode lookup_Object_value = getParent().Define_NetworkNode_lookup(this, null, addr);
    lookup_Object_visited.remove(_parameters);
    return lookup_Object_value;
  }
}
