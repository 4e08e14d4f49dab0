/*
 * Keeps an assembly's connection declarations as the children of a single List held in child slot
 * 0, in insertion order. XML reading appends each declaration and writing emits them in index
 * order, so the order survives a round trip. lookupConnection returns the first declaration whose
 * ends match exactly, and lookupConnections gathers every declaration that touches a given
 * service; both work by asking each ConnectionDecl in turn. Attribute methods throw on re-entry
 * through visited flags or sets, which flushCache and clone reset.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * <code>ConnectionDeclList</code> represents a list of declarations of
 * connections between services in a PRD assembly.
 * 
 */
public class ConnectionDeclList extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    lookupConnection_ServiceExp_ServiceExp_visited = new HashSet(4);
    lookupConnections_ServiceExp_visited = new HashSet(4);
    getAssemblyLabel_visited = false;
    encloseInBraces_visited = false;
    av_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ConnectionDeclList node = (ConnectionDeclList)super.clone();
    node.lookupConnection_ServiceExp_ServiceExp_visited = new HashSet(4);
    node.lookupConnections_ServiceExp_visited = new HashSet(4);
    node.getAssemblyLabel_visited = false;
    node.encloseInBraces_visited = false;
    node.av_visited = false;
    return node;
  }
  /**
   * Shallow: the clone's new children array holds the same List node as this one. fullCopy copies
   * the List and its entries as well.
   */
  public ASTNode copy() {
      try {
          ConnectionDeclList node = (ConnectionDeclList)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    ConnectionDeclList res = (ConnectionDeclList)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
    /**
     * Delegates to the List, so callers get the declarations themselves rather than this node's
     * single List child.
     */
    public Object[] getChildArray(){ 
        return getConnectionDeclList().getChildArray(); 
    }

    public String getTagName() {
        return "ConnectionDeclList";
    }
    
    /**
     * Writes every entry in index order inside one ConnectionDeclList element; an empty list gives
     * an element with no children.
     */
    public void writeXMLElement(KXmlSerializer serializer) throws IOException{
        serializer.startTag(null,getTagName());
        for(int i = 0; i<getNumConnectionDecl() ; i++)
            getConnectionDecl(i).writeXMLElement(serializer);
        serializer.endTag(null,getTagName());
    }

    public void initializeFromElement(XmlPullParser p) {
        //Do nothing
    }
    
    /**
     * Each XML child is appended as the next entry, so entries keep document order. A child that
     * is not a ConnectionDecl fails the cast.
     */
    public void addChildFromXMLElement(XMLRepresentable child) {
        addConnectionDecl((ConnectionDecl)child);
    }
    
    /**
     * Constructor
     */
	public ConnectionDeclList() {
		// Starts with an empty List so the entry accessors work without a null check.
		super();
		setChild(new List(), 0);
	}

	/**
	 * Constructor
	 * 
	 * @param list
	 */
	public ConnectionDeclList(List list) {
		super();
		setChild(list, 0);
	}

	/**
	 * @return number of children
	 */
	protected int numChildren() {
		return 1;
	}

	/**
	 * Setter for list
	 * 
	 * @param list
	 */
	public void setConnectionDeclList(List list) {
		setChild(list, 0);
	}

	/**
	 * @return connection declaration number
	 */
	public int getNumConnectionDecl() {
		// Counts the List's children; zero for a new list.
		return getConnectionDeclList().getNumChild();
	}

	/**
	 * Getter for connection delclararion
	 * 
	 * @param i
	 * @return connection delcararation
	 */
	public ConnectionDecl getConnectionDecl(int i) {
		// The cast fails if that slot holds something other than a ConnectionDecl.
		return (ConnectionDecl) getConnectionDeclList().getChild(i);
	}

	/**
	 * Adds a connection declaration
	 * 
	 * @param node
	 */
	public void addConnectionDecl(ConnectionDecl node) {
		// Places the node at the index equal to the current count, after the last entry; with
		// three entries it goes to index 3.
		List list = getConnectionDeclList();
		list.setChild(node, list.getNumChild());
	}

	/**
	 * Setter for connection delcararion
	 * 
	 * @param node
	 * @param i
	 */
	public void setConnectionDecl(ConnectionDecl node, int i) {
		// Puts the node at index i of the List, replacing whatever that slot held.
		List list = getConnectionDeclList();
		list.setChild(node, i);
	}

	/**
	 * @return list
	 */
	public List getConnectionDeclList() {
		return (List) getChild(0);
	}

	public List getConnectionDeclListNoTransform() {
		return (List) getChildNoTransform(0);
	}

    protected Set lookupConnection_ServiceExp_ServiceExp_visited = new HashSet(4);

    @SuppressWarnings({"all"})
    public ConnectionDecl lookupConnection(ServiceExp cust, ServiceExp prov) {
        // The guard key is the list [cust, prov], so only a nested call with the same pair in the
        // same order throws.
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
     * Scans entries in index order and returns the first whose customer equals cust and whose
     * provider equals prov. With equal declarations at indices 0 and 2, index 0 is returned. An
     * empty list or no match gives null.
     */
    private ConnectionDecl lookupConnection_compute(ServiceExp cust, ServiceExp prov) {
        for (int i = 0; i<getNumConnectionDecl(); i++){
            ConnectionDecl retVal;
            if ( (retVal = getConnectionDecl(i).lookupConnection(cust, prov))!=null )
                return retVal;
        }
        return null;
    }
    protected Set lookupConnections_ServiceExp_visited = new HashSet(4);

    @SuppressWarnings({"all"})
    public ArrayList lookupConnections(ServiceExp svc) {
        Object _parameters = svc;
        if(lookupConnections_ServiceExp_visited.contains(_parameters))
            throw new RuntimeException("Circular definition of attr: lookupConnections in class: ");
        lookupConnections_ServiceExp_visited.add(_parameters);
        ArrayList lookupConnections_ServiceExp_value = lookupConnections_compute(svc);
        lookupConnections_ServiceExp_visited.remove(_parameters);
        return lookupConnections_ServiceExp_value;
    }
    /**
     * Collects every entry whose single-service lookupConnection answers, in index order. The
     * result is a new list on each call and is empty, not null, when nothing matches or svc is
     * neither a ServiceUse nor a ThisService.
     */
    private ArrayList lookupConnections_compute(ServiceExp svc) {
        ArrayList al = new ArrayList();
        for (int i=0; i<getNumConnectionDecl(); i++){
            ConnectionDecl conn = getConnectionDecl(i).lookupConnection(svc);
            if( conn != null){
                al.add(conn);
            }
        }
        return al;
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
    /**
     * A fixed label for the list as a whole, whatever its entries.
     */
    private String getAssemblyLabel_compute() {  return "Connections"; }
    protected boolean encloseInBraces_visited = false;

    @SuppressWarnings({"all"})
    public boolean encloseInBraces() {
        if(encloseInBraces_visited)
            throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
        encloseInBraces_visited = true;
        boolean encloseInBraces_value = encloseInBraces_compute();
        encloseInBraces_visited = false;
        return encloseInBraces_value;
    }
    /**
     * Constant true for every list, with no dependence on its entries.
     */
    private boolean encloseInBraces_compute() {  return true; }
    protected boolean av_visited = false;

    @SuppressWarnings({"all"})
    public PRDAssemblyVer av() {
        if(av_visited)
            throw new RuntimeException("Circular definition of attr: av in class: ");
        av_visited = true;
        // Asked of the parent on every call, passing this node.
        PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
        av_visited = false;
        return av_value;
    }
}
