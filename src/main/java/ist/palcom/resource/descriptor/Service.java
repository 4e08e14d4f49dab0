/*
 * Common base for service nodes whose single child slot holds a ServiceInfo, from which the name,
 * address and browser label are derived. Apart from the tree, each service keeps a Connection set
 * through setConnection, and view access is forwarded to that connection. Computed attributes are
 * recomputed on each call: those without arguments use a boolean flag, and those taking an
 * argument use a set of the arguments currently in progress, both to detect reentrant evaluation.
 * flushCache and clone reset all of these guards. universe() is inherited from the parent, and
 * localLookup also uses it as its lock.
 */
package ist.palcom.resource.descriptor;

/**
	This is the class to represent all services.
*/
public abstract class Service extends ServiceListPart implements Cloneable {
  public void flushCache( )  {
    super.flushCache();
    getServiceInfoListItem_visited = false;
    getBrowserLabel_visited = false;
    // Each attribute that takes an argument records its in-progress arguments in a set, so a fresh
    // empty set replaces the old one.
    localLookup_Object_visited = new java.util.HashSet(4) ;
    isResource_AbstractResourceAddress_visited = new java.util.HashSet(4) ;
    matchesLocalSID_LocalSID_visited = new java.util.HashSet(4) ;
    matchesInfo_Info_visited = new java.util.HashSet(4) ;
    getName_visited = false;
    getAddress_visited = false;
    universe_visited = false;
  }
  public Object clone( ) throws CloneNotSupportedException {
    Service node = (Service)super.clone();
    node.getServiceInfoListItem_visited = false;
    node.getBrowserLabel_visited = false;
    // The clone gets its own sets; sharing the original's set would let an evaluation on one node
    // block the same argument on the other.
    node.localLookup_Object_visited = new java.util.HashSet(4) ;
    node.isResource_AbstractResourceAddress_visited = new java.util.HashSet(4) ;
    node.matchesLocalSID_LocalSID_visited = new java.util.HashSet(4) ;
    node.matchesInfo_Info_visited = new java.util.HashSet(4) ;
    node.getName_visited = false;
    node.getAddress_visited = false;
    node.universe_visited = false;
    return node;
  }
/**
		Notifies the service that it has been removed from a network. By default this does nothing.
		
		@see #setConnection(Connection)
	*/
	public void wasDisconnected() {
		
	}
	
	/**
		Notifies the service that it has been connected to a network. 
		
		@param connection The connection to which the service connected.
	*/
	public void setConnection(Connection connection) {
		myConnection = connection;
	}
	
	/**
		Returns the connection to which this service is connected.
		
		@return The connection to which this service is connected.
	*/
	public Connection getConnection() {
		return myConnection;
	}
	
	/**
		Sets the view of this service.
		
		@param view The view of this service.
	*/
	public void setView(Object view) {
		// Without a connection the view is dropped, and getView then returns null.
		if(myConnection != null) {
			myConnection.setView(view);
		}
	}
	
	/**
		Returns the view of this service.
		
		@return The view of this service.
	*/
	public Object getView() {
		if(myConnection != null) {
			return myConnection.getView();
		}
		return null;
	}
	
	/**
		A service exposes no child objects.
	*/
	public Object[] getChildArray() {
		// A new empty array is created on every call.
		return new Object[] {};
	}
	
	public String toString() {
		return "Service: " + getInfo().toString();
	}
	
	/**
		The connection to which this service is connected.
	*/
	private Connection myConnection;
  public Service() {
    super();
    
    // The info slot starts empty, so getName and getAddress evaluate to null until setInfo fills
    // it.
    setChild(null, 0);
    
  }
  
  public Service(ServiceInfo p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  
  public void setInfo(ServiceInfo node) {
    setChild(node, 0);
  }
  public ServiceInfo getInfo() {
    return (ServiceInfo)getChild(0);
  }
  public ServiceInfo getInfoNoTransform() {
    return (ServiceInfo)getChildNoTransform(0);
  }
  /**
   * Parameterless attributes here follow one pattern: set the flag, compute, clear the flag, then
   * return the computed value.
   */
  protected boolean getServiceInfoListItem_visited = false;
  public ServiceInfoListItem getServiceInfoListItem() {
    if(getServiceInfoListItem_visited) throw new RuntimeException("Circular definition of attr: getServiceInfoListItem in class: ");
    getServiceInfoListItem_visited = true;
    ServiceInfoListItem getServiceInfoListItem_value = getServiceInfoListItem_compute();
      getServiceInfoListItem_visited = false;
    return getServiceInfoListItem_value;
  }
  private ServiceInfoListItem getServiceInfoListItem_compute()  {
            // The ServiceInfo itself serves as the list item; no separate object is built.
            return getInfo();
    }
  protected boolean getBrowserLabel_visited = false;
  public String getBrowserLabel() {
    if(getBrowserLabel_visited) throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
      getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
  private String getBrowserLabel_compute() {
          // For a service named "Printer", the label reads "Printer : " followed by whatever
          // getStatus() returns.
          return getInfo().getName() + " : " + getStatus();
  }
/**
		Returns this service if it matches the given object, otherwise null.
	*/
  protected java.util.Set localLookup_Object_visited = new java.util.HashSet(4) ;
  /**
   * Unlike the flag-guarded attributes, only a nested call whose argument equals one still in
   * progress (by equals and hashCode) throws; nested calls with other arguments proceed.
   */
  public NetworkNode localLookup(Object object) {
    Object _parameters = object;
    if(localLookup_Object_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: localLookup in class: ");
    localLookup_Object_visited.add(_parameters);
    NetworkNode localLookup_Object_value = localLookup_compute(object);
      localLookup_Object_visited.remove(_parameters);
    return localLookup_Object_value;
  }
  private NetworkNode localLookup_compute(Object object)  {
            // Holding the universe's monitor serialises this match with other code that
            // synchronizes on the same universe object.
            synchronized(universe()) {
        if(matches(object)) return this;
        return null;
      }
    }
/**
		Returns true if this service has the given address.
	*/
  protected java.util.Set isResource_AbstractResourceAddress_visited = new java.util.HashSet(4) ;
  public boolean isResource(AbstractResourceAddress address) {
    Object _parameters = address;
    if(isResource_AbstractResourceAddress_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: isResource in class: ");
    isResource_AbstractResourceAddress_visited.add(_parameters);
    boolean isResource_AbstractResourceAddress_value = isResource_compute(address);
      isResource_AbstractResourceAddress_visited.remove(_parameters);
    return isResource_AbstractResourceAddress_value;
  }
  private boolean isResource_compute(AbstractResourceAddress address)  {
            // Matching uses the address class's equals rather than identity, so a distinct but
            // equal address object also counts as this resource.
            return getAddress().equals(address);
    }
          protected java.util.Set matchesLocalSID_LocalSID_visited = new java.util.HashSet(4) ;
  public boolean matchesLocalSID(LocalSID localSID) {
    Object _parameters = localSID;
    if(matchesLocalSID_LocalSID_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: matchesLocalSID in class: ");
    matchesLocalSID_LocalSID_visited.add(_parameters);
    boolean matchesLocalSID_LocalSID_value = matchesLocalSID_compute(localSID);
      matchesLocalSID_LocalSID_visited.remove(_parameters);
    return matchesLocalSID_LocalSID_value;
  }
  private boolean matchesLocalSID_compute(LocalSID localSID)  {
            // The LocalSID matching rule lives in the ServiceAddress, not in the service.
            return getAddress().matchesLocalSID(localSID);
    }
          protected java.util.Set matchesInfo_Info_visited = new java.util.HashSet(4) ;
  public boolean matchesInfo(Info info) {
    Object _parameters = info;
    if(matchesInfo_Info_visited.contains(_parameters)) throw new RuntimeException("Circular definition of attr: matchesInfo in class: ");
    matchesInfo_Info_visited.add(_parameters);
    boolean matchesInfo_Info_value = matchesInfo_compute(info);
      matchesInfo_Info_visited.remove(_parameters);
    return matchesInfo_Info_value;
  }
  private boolean matchesInfo_compute(Info info)  {
            // An Info matches when its address is this service's address, so info describing an
            // equal address matches even if it is a different object.
            return isResource(info.getAddress());
    }
  protected boolean getName_visited = false;
  public String getName() {
    if(getName_visited) throw new RuntimeException("Circular definition of attr: getName in class: ");
    getName_visited = true;
    String getName_value = getName_compute();
      getName_visited = false;
    return getName_value;
  }
  private String getName_compute() {
          // When no info is set, this returns null rather than failing.
          if (getInfo() != null) 
      return getInfo().getName();
    else
      return null;
  }
  protected boolean getAddress_visited = false;
  public ServiceAddress getAddress() {
    if(getAddress_visited) throw new RuntimeException("Circular definition of attr: getAddress in class: ");
    getAddress_visited = true;
    ServiceAddress getAddress_value = getAddress_compute();
      getAddress_visited = false;
    return getAddress_value;
  }
  private ServiceAddress getAddress_compute() {
          // The instanceof test is also false for null, so an empty info slot yields a null
          // address.
          if (getInfo() instanceof ServiceInfo) 
      return ((ServiceInfo) getInfo()).getServiceAddress();
    else
      return null;
  }
  protected boolean universe_visited = false;
  public Universe universe() {
    if(universe_visited) throw new RuntimeException("Circular definition of attr: universe in class: ");
    universe_visited = true;
    // This is an inherited attribute: the parent supplies the universe, with this node passed as
    // the caller.
    Universe universe_value = getParent().Define_Universe_universe(this, null);
      universe_visited = false;
    return universe_value;
  }
}
