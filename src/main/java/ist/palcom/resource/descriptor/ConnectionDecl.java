/*
 * Declares one connection of an assembly, with the provider service expression in child slot 0 and
 * the customer in slot 1. XML reading fills the slots in arrival order and writing emits provider
 * before customer, so a written declaration reads back with its ends in place. addToAssembly and
 * removeFromAssembly keep the assembly's connection list in step with its connect and disconnect
 * requests. The two lookupConnection forms let a list find declarations either by exact ends or by
 * one service. Attribute methods throw on re-entry through visited flags or sets, which flushCache
 * and clone reset.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.Assembly;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * <code>ConnectionDecl</code> represents the declaration of a
 * connection between two services in a PRD assembly.
 * 
 */
public class ConnectionDecl extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    lookupConnection_ServiceExp_ServiceExp_visited = new HashSet(4);
    lookupConnection_ServiceExp_visited = new HashSet(4);
    getAssemblyLabel_visited = false;
    prettyPrintChildren_visited = false;
    av_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ConnectionDecl node = (ConnectionDecl)super.clone();
    node.lookupConnection_ServiceExp_ServiceExp_visited = new HashSet(4);
    node.lookupConnection_ServiceExp_visited = new HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.prettyPrintChildren_visited = false;
    node.av_visited = false;
    return node;
  }
  /**
   * Shares child nodes with the original through a cloned array; prints an error and returns null
   * if cloning fails.
   */
  public ASTNode copy() {
      try {
          ConnectionDecl node = (ConnectionDecl)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ConnectionDecl res = (ConnectionDecl)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
    /**
     * Creates a connection info from the values specified in this
     * connection declaration. 
     * @return The created connection info
     */
    public ConnectionInfo asInfo(){
        // Both ends must be set. Each call builds a new ConnectionInfo from the two service
        // addresses with an empty option, so the result carries no PRDConnection.
        AbstractResourceAddress prov = getProvider().getServiceAddress();
        AbstractResourceAddress cust = getCustomer().getServiceAddress();
        return new ConnectionInfo(prov,cust,new Opt());
    }

    public String getTagName() {
        return "ConnectionDecl";
    }
    
    /**
     * Provider is written before customer; addChildFromXMLElement relies on this order when the
     * element is read back.
     */
    public void writeXMLElement(KXmlSerializer serializer) throws IOException{
        serializer.startTag(null,getTagName());
        this.getProvider().writeXMLElement(serializer);
        this.getCustomer().writeXMLElement(serializer);
        serializer.endTag(null,getTagName());
    }

    public void initializeFromElement(XmlPullParser p) {
        //Do nothing
    }
    
    public void addChildFromXMLElement(XMLRepresentable child) {
        // The first child read fills the empty provider slot, and every later one goes to the
        // customer slot, so a third child would replace the customer. A child that is not a
        // ServiceExp fails the cast.
        if(getProvider() == null)
            setProvider((ServiceExp)child);
        else setCustomer((ServiceExp)child);
    }
    
    /**
     * Order of steps: the declaration joins the version's connection list first, then the assembly
     * updates its this-references and requests the connection, and the tree is reset last, after
     * the list has changed.
     */
    public void addToAssembly(Assembly assembly) {
        PRDAssemblyVer asmVer = assembly.assemblyVer;
        asmVer.getConnections().addConnectionDecl(this);
        assembly.setThisReferencesToDeviceID();
        assembly.doRequestConnection(this);
        asmVer.resetTree();
        
    }
    
    public void removeFromAssembly(Assembly assembly) {
        PRDAssemblyVer asmVer = assembly.assemblyVer;
        // Disconnection is requested while the declaration is still listed. After that, the first
        // listed declaration with an equal customer and provider is looked up and removed; if none
        // matches, the lookup yields null and the remove call throws a NullPointerException.
        assembly.doRequestDisconnection(this);
        asmVer.getConnections().lookupConnection(
                this.getCustomer(),this.getProvider()).remove();
        asmVer.resetTree();
    }


    /**
     * Constructor
     */
	public ConnectionDecl() {
		// Reserves both child slots, which stay empty until setProvider and setCustomer or XML
		// reading fill them.
		super();
		setChild(null, 0);
		setChild(null, 1);
	}

	/**
	 * Constructor
	 * 
	 * @param provider
	 * @param customer
	 */
	public ConnectionDecl(ServiceExp provider, ServiceExp customer) {
		super();
		setChild(provider, 0);
		setChild(customer, 1);
	}

	/**
	 * @return number of children
	 */
	protected int numChildren() {
		return 2;
	}

	/**
	 * Setter for provider
	 * 
	 * @param node
	 */
	public void setProvider(ServiceExp node) {
		setChild(node, 0);
	}

	/**
	 * Getter for provider
	 * 
	 * @return provider
	 */
	public ServiceExp getProvider() {
		return (ServiceExp) getChild(0);
	}

	/**
	 * Getter for provider without transformation
	 * 
	 * @return notransform provider
	 */
	public ServiceExp getProviderNoTransform() {
		return (ServiceExp) getChildNoTransform(0);
	}

	/**
	 * Setter for customer
	 * 
	 * @param node
	 */
	public void setCustomer(ServiceExp node) {
		setChild(node, 1);
	}

	/**
	 * Getter for customer
	 * 
	 * @return customer
	 */
	public ServiceExp getCustomer() {
		return (ServiceExp) getChild(1);
	}

	/**
	 * Getter for customer without transformation
	 * 
	 * @return notransform customer
	 */
	public ServiceExp getCustomerNoTransform() {
		return (ServiceExp) getChildNoTransform(1);
	}

    protected Set lookupConnection_ServiceExp_ServiceExp_visited = new HashSet(4);

    @SuppressWarnings({"all"})
    public ConnectionDecl lookupConnection(ServiceExp cust, ServiceExp prov) {
        // The guard key is a two-element list holding cust then prov; lists compare element by
        // element, so the guard applies per argument pair and per order.
        java.util.List _parameters = new ArrayList(2);
        _parameters.add(cust);
        _parameters.add(prov);
        if(lookupConnection_ServiceExp_ServiceExp_visited.contains(_parameters))
            throw new RuntimeException("Circular definition of attr: lookupConnection in class: ");
        lookupConnection_ServiceExp_ServiceExp_visited.add(_parameters);
        ConnectionDecl lookupConnection_ServiceExp_ServiceExp_value = lookupConnection_compute(cust, prov);
        lookupConnection_ServiceExp_ServiceExp_visited.remove(_parameters);
        return lookupConnection_ServiceExp_ServiceExp_value;
    }
    /**
     * Direction matters: this declaration matches only when cust equals its customer and prov
     * equals its provider, so asking with the ends swapped returns null. cust must not be null.
     */
    private ConnectionDecl lookupConnection_compute(ServiceExp cust, ServiceExp prov) {  return (cust.equals(getCustomer())&&prov.equals(getProvider()))?this:null; }
    protected Set lookupConnection_ServiceExp_visited = new HashSet(4);

    @SuppressWarnings({"all"})
    public ConnectionDecl lookupConnection(ServiceExp svc) {
        Object _parameters = svc;
        if(lookupConnection_ServiceExp_visited.contains(_parameters))
            throw new RuntimeException("Circular definition of attr: lookupConnection in class: ");
        lookupConnection_ServiceExp_visited.add(_parameters);
        ConnectionDecl lookupConnection_ServiceExp_value = lookupConnection_compute(svc);
        lookupConnection_ServiceExp_visited.remove(_parameters);
        return lookupConnection_ServiceExp_value;
    }
    /**
     * A ServiceUse matches when either end matches its identifier, and a ThisService matches when
     * either end is itself a ThisService. Any other expression, including null, gives null. For
     * example, a declaration whose provider is a ThisService is returned for every ThisService
     * query.
     */
    private ConnectionDecl lookupConnection_compute(ServiceExp svc) {
        if( svc instanceof ServiceUse){
            Identifier id = ((ServiceUse) svc).getIdentifier();
            return (getCustomer().matches(id) ||
                    getProvider().matches(id))?this:null; 
        } else if (svc instanceof ThisService){
            return (getCustomer() instanceof ThisService ||
                    getProvider() instanceof ThisService )?this:null; 
        } else return null;
    }
    protected boolean getAssemblyLabel_visited = false;

    @SuppressWarnings({"all"})
    public String getAssemblyLabel() {
        if(getAssemblyLabel_visited)
            throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
        getAssemblyLabel_visited = true;
        String getAssemblyLabel_value = getAssemblyLabel_compute();
        getAssemblyLabel_visited = false;
        return getAssemblyLabel_value;
    }
    private String getAssemblyLabel_compute() {
        // Joins the two ends' labels with " -->" and no space after the arrow: provider label a
        // and customer label b give "a -->b".
        return getProvider().getAssemblyLabel()+" -->"+getCustomer().getAssemblyLabel();
    }
    protected boolean prettyPrintChildren_visited = false;

    @SuppressWarnings({"all"})
    public boolean prettyPrintChildren() {
        if(prettyPrintChildren_visited)
            throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
        prettyPrintChildren_visited = true;
        boolean prettyPrintChildren_value = prettyPrintChildren_compute();
        prettyPrintChildren_visited = false;
        return prettyPrintChildren_value;
    }
    private boolean prettyPrintChildren_compute() {  return false; }
    protected boolean av_visited = false;

    @SuppressWarnings({"all"})
    public PRDAssemblyVer av() {
        if(av_visited)
            throw new RuntimeException("Circular definition of attr: av in class: ");
        av_visited = true;
        // Resolved from the parent on every call, passing this node; the value is not kept between
        // calls.
        PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
        av_visited = false;
        return av_value;
    }
}
