/*
 * A connection node that holds one ConnectionInfo child. Its provider and customer Service objects
 * are not stored: each getter asks the parent tree again through inhProv and inhCust. Every
 * attribute method guards against re-entry with a visited flag or argument set, and throws a
 * RuntimeException on a nested call for the same attribute or argument instead of recursing.
 * flushCache and clone reset that guard state. getBrowserLabel and getChildArray are built on the
 * two resolved services.
 */
package ist.palcom.resource.descriptor;

import java.util.HashSet;
import java.util.Set;

public class Connection extends NetworkNode implements Cloneable {
  /**
   * Clears this class's re-entry markers after the superclass flush; the visited sets get new
   * empty instances rather than being emptied in place.
   */
  public void flushCache() {
    super.flushCache();
    getCustomer_visited = false;
    getProvider_visited = false;
    getBrowserLabel_visited = false;
    inhCust_Connection_visited = new HashSet(4);
    inhProv_Connection_visited = new HashSet(4);
  }
  /**
   * The clone gets cleared flags and its own empty visited sets, so it neither starts inside an
   * attribute evaluation nor uses the same guard set objects as this node.
   */
  public Object clone() throws CloneNotSupportedException {
    Connection node = (Connection)super.clone();
    node.getCustomer_visited = false;
    node.getProvider_visited = false;
    node.getBrowserLabel_visited = false;
    node.inhCust_Connection_visited = new HashSet(4);
    node.inhProv_Connection_visited = new HashSet(4);
    return node;
  }
  /**
   * Shallow copy: the clone receives a new children array that holds the same child nodes. If
   * cloning is refused, an error line goes to standard error and null is returned, so callers must
   * handle null.
   */
  public ASTNode copy() {
      try {
          Connection node = (Connection)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /**
   * Deep copy: starts from copy and replaces each child slot with that child's own fullCopy; null
   * children stay null.
   */
  public ASTNode fullCopy() {
    Connection res = (Connection)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
    private Object myView;

    public void setView(Object v) { 
        myView = v; 
    }

    public Object getView() { 
        return myView; 
    }

    /**
     * Returns provider then customer, or null when either cannot be resolved; each getter call
     * asks the parent again, so both services are looked up twice here.
     */
    public Object[] getChildArray(){ 
        if (getProvider()==null ||
            getCustomer()==null)
            return null;
        
        return new Object[] {getProvider(),getCustomer()}; 
    }

    /**
     * Requires the info child to be set; the no-argument constructor leaves it null.
     */
    public String toString() {
        return getInfo().toString();
    }

    /**
     * Constructor
     */
    public Connection(){
        super();
        setChild(null,0);
    }
    public Connection(ConnectionInfo info){
        super();
        setChild(info,0);
    }
    protected int numChildren() {
        return 1;
    }
    public void setInfo(ConnectionInfo node) {
        setChild(node, 0);
    }
    public ConnectionInfo getInfo() {
        return (ConnectionInfo) getChild(0);
    }
    public ConnectionInfo getInfoNoTransform() {
        return (ConnectionInfo) getChildNoTransform(0);
    }
    /**
     * True only while getCustomer is running; a second call during that time means the attribute
     * depends on itself, and it throws.
     */
    protected boolean getCustomer_visited = false;

    @SuppressWarnings({"all"})
    public Service getCustomer() {
        if(getCustomer_visited)
            throw new RuntimeException("Circular definition of attr: getCustomer in class: ");
        getCustomer_visited = true;
        Service getCustomer_value = getCustomer_compute();
        getCustomer_visited = false;
        return getCustomer_value;
    }
    private Service getCustomer_compute() {  return inhCust(this); }
    protected boolean getProvider_visited = false;

    @SuppressWarnings({"all"})
    public Service getProvider() {
        if(getProvider_visited)
            throw new RuntimeException("Circular definition of attr: getProvider in class: ");
        getProvider_visited = true;
        Service getProvider_value = getProvider_compute();
        getProvider_visited = false;
        return getProvider_value;
    }
    private Service getProvider_compute() {  return inhProv(this); }
    protected boolean getBrowserLabel_visited = false;

    @SuppressWarnings({"all"})
    public String getBrowserLabel() {
        if(getBrowserLabel_visited)
            throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
        getBrowserLabel_visited = true;
        String getBrowserLabel_value = getBrowserLabel_compute();
        getBrowserLabel_visited = false;
        return getBrowserLabel_value;
    }
    /**
     * When both services resolve, the label is provider device/name, an arrow, then customer
     * device/name, for example devA/light --> devB/switch. Any exception or error thrown while
     * reading the names becomes a Warning: label carrying its message.
     */
    private String getBrowserLabel_compute() {
        try{
            if( getProvider() == null || getCustomer()==null)
                return "Stale connection";
            String provD = getProvider().parentDevice().getName();
            String provName = getProvider().getName();
            String custD = getCustomer().parentDevice().getName();
            String custName = getCustomer().getName();
            
            return provD + "/" + provName + " --> " +
                    custD + "/" + custName;  
        } catch (Throwable t){
            return "Warning: "+t.getMessage();
        }
    }
    protected Set inhCust_Connection_visited = new HashSet(4);

    @SuppressWarnings({"all"})
    public Service inhCust(Connection c) {
        // The guard is keyed by the argument connection, so a nested call with a different
        // connection proceeds while one with the same connection throws. The answer comes from the
        // parent's Define_Service_inhCust, which is passed this node and the argument.
        Object _parameters = c;
        if(inhCust_Connection_visited.contains(_parameters))
            throw new RuntimeException("Circular definition of attr: inhCust in class: ");
        inhCust_Connection_visited.add(_parameters);
        Service inhCust_Connection_value = getParent().Define_Service_inhCust(this, null, c);
        inhCust_Connection_visited.remove(_parameters);
        return inhCust_Connection_value;
    }
    protected Set inhProv_Connection_visited = new HashSet(4);

    @SuppressWarnings({"all"})
    public Service inhProv(Connection c) {
        Object _parameters = c;
        if(inhProv_Connection_visited.contains(_parameters))
            throw new RuntimeException("Circular definition of attr: inhProv in class: ");
        inhProv_Connection_visited.add(_parameters);
        // Same guarded lookup as inhCust, answered by the parent's Define_Service_inhProv.
        Service inhProv_Connection_value = getParent().Define_Service_inhProv(this, null, c);
        inhProv_Connection_visited.remove(_parameters);
        return inhProv_Connection_value;
    }
}
