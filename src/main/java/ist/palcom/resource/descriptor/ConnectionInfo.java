package ist.palcom.resource.descriptor;

/**
 * Children: slot 0 is the provider address, slot 1 the customer address, and slot 2 an Opt that
 * may hold a PRDConnection.
 */
public class ConnectionInfo extends Info implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ConnectionInfo node = (ConnectionInfo)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
          ConnectionInfo node = (ConnectionInfo)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ConnectionInfo res = (ConnectionInfo)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
    /**
     * Predicate whether this connection is about the same entity as the
     * given data object. It is considered to be about the same connection 
     * if the provider and customer services refer to the same in any direction
     * @param data 
     * @return True if they represent the same connection
     */
    public boolean isAboutTheSameEntityAs(Info data){
        // A null argument or any other Info kind is never the same entity.
        if(data == null) return false;
        
        if(data instanceof ConnectionInfo){
            ConnectionInfo c = (ConnectionInfo) data;
            // Direction-insensitive: (P, C) matches both (P, C) and (C, P). The argument's
            // addresses must be non-null, because their equals is called.
            return (c.getProviderAddress().equals(this.getProviderAddress()) && 
                    c.getCustomerAddress().equals(this.getCustomerAddress())) ||
                   (c.getProviderAddress().equals(this.getCustomerAddress()) &&
                    c.getCustomerAddress().equals(this.getProviderAddress())); 
            
        } else return false;
    }
    

    /**
     * Predicate on connection equality that checks whether the two services
     * that the connection links are seen as the same in any direction. 
     */
    public boolean equals(Object o){
        // Uses the same direction-insensitive rule as isAboutTheSameEntityAs, so a connection
        // equals its reverse. Unlike that method, a null argument reaches this false via
        // instanceof.
        if(o instanceof ConnectionInfo){
            ConnectionInfo c = (ConnectionInfo) o;
            return (c.getProviderAddress().equals(this.getProviderAddress()) && 
                    c.getCustomerAddress().equals(this.getCustomerAddress())) ||
                   (c.getProviderAddress().equals(this.getCustomerAddress()) &&
                    c.getCustomerAddress().equals(this.getProviderAddress())); 
            
        }
        return false;
    }

    /**
     * Hash code that matches equals: symmetric in the provider and customer
     * addresses, so a connection and its reverse hash alike.
     */
    public int hashCode(){
        AbstractResourceAddress p = getProviderAddress();
        AbstractResourceAddress c = getCustomerAddress();
        return (p == null ? 0 : p.hashCode()) + (c == null ? 0 : c.hashCode());
    }
    
    /**
     * Constructor
     */
	public ConnectionInfo() {
		super();
		setChild(null, 0);
		setChild(null, 1);
		// An empty Opt makes hasPRDConnection false instead of failing on a missing slot.
		setChild(new Opt(), 2);
	}

	/**
	 * Constructor
	 * 
	 * @param provider
	 * @param customer
	 * @param opt
	 */
	public ConnectionInfo(AbstractResourceAddress provider,
			AbstractResourceAddress customer, Opt opt) {
		super();
		setChild(provider, 0);
		setChild(customer, 1);
		setChild(opt, 2);
	}

	/**
	 * @return number of children
	 */
	protected int numChildren() {
		return 3;
	}

	/**
	 * Setter for provider address
	 * 
	 * @param node
	 */
	public void setProviderAddress(AbstractResourceAddress node) {
		setChild(node, 0);
	}

	/**
	 * Getter for provider address
	 * 
	 * @return provider
	 */
	public AbstractResourceAddress getProviderAddress() {
		return (AbstractResourceAddress) getChild(0);
	}

	/**
	 * Getter for provider address without transformation
	 * 
	 * @return provider
	 */
	public AbstractResourceAddress getProviderAddressNoTransform() {
		return (AbstractResourceAddress) getChildNoTransform(0);
	}

	/**
	 * Setter for customer address
	 * 
	 * @param node
	 */
	public void setCustomerAddress(AbstractResourceAddress node) {
		setChild(node, 1);
	}

	/**
	 * Getter for customer address
	 * 
	 * @return customer
	 */
	public AbstractResourceAddress getCustomerAddress() {
		return (AbstractResourceAddress) getChild(1);
	}

	/**
	 * Getter for customer address without transformation
	 * 
	 * @return customer
	 */
	public AbstractResourceAddress getCustomerAddressNoTransform() {
		return (AbstractResourceAddress) getChildNoTransform(1);
	}

	/**
	 * Setter for PRDConnection option
	 * 
	 * @param opt
	 */
	public void setPRDConnectionOpt(Opt opt) {
		setChild(opt, 2);
	}

	/**
	 * @return has PRDConnection
	 */
	public boolean hasPRDConnection() {
		// An Opt with no children means the PRDConnection is absent.
		return getPRDConnectionOpt().getNumChild() != 0;
	}

	/**
	 * Getter for PRDConection
	 * 
	 * @return PRDCOnnection
	 */
	public PRDConnection getPRDConnection() {
		// Check hasPRDConnection first. This reads slot 0 of the Opt whether or not it is filled.
		return (PRDConnection) getPRDConnectionOpt().getChild(0);
	}

	/**
	 * Setter for PRDConnection
	 * 
	 * @param node
	 */
	public void setPRDConnection(PRDConnection node) {
		getPRDConnectionOpt().setChild(node, 0);
	}

	/**
	 * Getter for PRDConnection option
	 * 
	 * @return PRDConnectionOpt
	 */
	public Opt getPRDConnectionOpt() {
		return (Opt) getChild(2);
	}

	/**
	 * Getter for PRDCOnnection without transform
	 * 
	 * @return PRDConnectionOpt
	 */
	public Opt getPRDConnectionOptNoTransform() {
		return (Opt) getChildNoTransform(2);
	}
}
