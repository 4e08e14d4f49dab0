/*
 * Declares one named service in an assembly: child 0 is the service name, child 1 the DeviceUse
 * naming its device, and child 2 the ServiceAddress. XML reading fills the children according to
 * the type of each nested element. writeXMLElementBody writes name, device and address, then the
 * LocalSID, so the LocalSID follows the address it attaches to. Lookups match this declaration by
 * address or by identifier and return either the declaration itself or null. Error checking and
 * the assembly label rely on the device declaration and on av(), while listenForDiscovery and
 * validateAddress hand work to a ResourceAddressingManager.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;
import ist.palcom.resourceAddressing.ResourceAddressingManager;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class SingleServiceDecl extends AbstractServiceDecl implements Cloneable {
  public void flushCache() {
    super.flushCache();
    isAlternative_visited = false;
    getServiceAddr_visited = false;
    lookupService_AbstractResourceAddress_visited = new java.util.HashSet(4);
    lookupService_Identifier_visited = new java.util.HashSet(4);
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
    av_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    SingleServiceDecl node = (SingleServiceDecl)super.clone();
    // super.clone copies the visited flags and shares the two visited sets with the original.
    // Fresh values keep the copy from seeing the original's in-progress lookups as cycles.
    node.isAlternative_visited = false;
    node.getServiceAddr_visited = false;
    node.lookupService_AbstractResourceAddress_visited = new java.util.HashSet(4);
    node.lookupService_Identifier_visited = new java.util.HashSet(4);
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    node.av_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      SingleServiceDecl node = (SingleServiceDecl)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    SingleServiceDecl res = (SingleServiceDecl)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Null children stay null in the copy; the others are copied recursively, so the copy shares
      // no child nodes with the original.
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "SingleServiceDecl";
  }
  
  public void initializeFromElement(XmlPullParser parser) {
    
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Children are dispatched by runtime type, and a child of any type not listed here is dropped
    // without notice. A second child of the same kind replaces the first. A LocalSID is attached
    // to the current address, so it must arrive after the address or instance ID; otherwise
    // getServiceAddress returns null and this throws.
    if(child instanceof DeviceUse)
      setDeviceUse((DeviceUse)child);
    else if(child instanceof ServiceInstanceID) {
      System.err.println("WARNING! SingleServiceDecl.addChildFromXMLElement ignoring PRDService");
      // A bare instance ID is wrapped with two empty Opt parts, so the PRDService information is
      // absent; a LocalSID written after it fills the second.
      setServiceAddress(new ServiceAddress((ServiceInstanceID)child, new Opt(), new Opt()));
    } else if(child instanceof ServiceAddress)
      setServiceAddress((ServiceAddress)child);
    else if(child instanceof LocalSID)
      getServiceAddress().setLocalSID((LocalSID)child);
    else if(child instanceof Identifier)
      setServiceName((Identifier)child);
  }
  /**
   * This writes name, device use, then address, and the address's LocalSID if it has one. The
   * first three must be set, or this throws NullPointerException.
   */
  public void writeXMLElementBody(KXmlSerializer serializer) throws IOException {
    getServiceName().writeXMLElement(serializer);
    getDeviceUse().writeXMLElement(serializer);
    getServiceAddress().writeXMLElement(serializer);
    if(getServiceAddress().hasLocalSID()) getServiceAddress().getLocalSID().writeXMLElement(serializer);
  }
  
  /**
   * Start listening for service device, addresses or connections.
   */
  public void listenForDiscovery(ResourceAddressingManager man, ist.palcom.palcomthreads.PalcomThread t, boolean active) {
  	System.err.println("SingleServiceDecl.listenForDiscovery broken by changes");
  	// The device address is taken from the declaration that the DeviceUse resolves to, and it
  	// scopes the service and connection listeners below.
  	DeviceAddress da = getDeviceUse().getDecl().getDeviceAddress();
    
  	if(active) {
  		// Device listening is registered for thread t without an address, while service and
  		// connection listening are registered for t and limited to da.
  		man.listenForDevices(t);
  		man.listenForServices(t, da);
  		man.listenForConnections(t, da);
  	} else {
  		// With active false nothing is deregistered; only the warning is printed.
  		System.err.println("Warning: SingleServiceDecl: deregistering from discovery not implemented!");
  	}
  }
  
  /**
   * Asks the ResourceAddressingManager for validation of the local address.
   */
  public void validateAddress(ResourceAddressingManager m) {
  	// The child is replaced only when the manager returns a different ServiceAddress object. A
  	// result of any other address type leaves the current address in place and prints its class
  	// name.
  	AbstractResourceAddress tmp = m.validateAddress(getServiceAddress());
    if(tmp instanceof ServiceAddress) {
    	if(tmp != getServiceAddress()) setServiceAddress((ServiceAddress)tmp);
    } else System.err.println("WARNING! SingleServiceDecl.validateAddress: got "+tmp.getClass().getName());
  }
  
  public SingleServiceDecl() {
    // All three child slots start empty. The setters fill them later, as addChildFromXMLElement
    // does while parsing.
    setChild(null, 0);
    setChild(null, 1);
    setChild(null, 2);
  }
  public SingleServiceDecl(Identifier p0, DeviceUse p1, ServiceAddress p2) {
    setChild(p0, 0);
    setChild(p1, 1);
    setChild(p2, 2);
  }
  protected int numChildren() {
    return 3;
  }
  public void setServiceName(Identifier node) {
    setChild(node, 0);
  }
  public Identifier getServiceName() {
    return (Identifier)getChild(0);
  }
  public Identifier getServiceNameNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  public void setDeviceUse(DeviceUse node) {
    setChild(node, 1);
  }
  public DeviceUse getDeviceUse() {
    return (DeviceUse)getChild(1);
  }
  public DeviceUse getDeviceUseNoTransform() {
    return (DeviceUse)getChildNoTransform(1);
  }
  public void setServiceAddress(ServiceAddress node) {
    setChild(node, 2);
  }
  public ServiceAddress getServiceAddress() {
    return (ServiceAddress)getChild(2);
  }
  public ServiceAddress getServiceAddressNoTransform() {
    return (ServiceAddress)getChildNoTransform(2);
  }
  /**
   * @attribute syn
   */
  protected boolean isAlternative_visited = false;
  /**
   * The computed value is the constant false, so this only adds the visited check around it.
   */
  public boolean isAlternative() {
    if(isAlternative_visited) {
      throw new RuntimeException("Circular definition of attr: isAlternative in class: ");
    }
    isAlternative_visited = true;
    boolean isAlternative_value = isAlternative_compute();
    isAlternative_visited = false;
    return isAlternative_value;
  }
  /**
   * @attribute syn
   */
  private boolean isAlternative_compute() {  return false;  }
  /**
   * @attribute syn
   */
  protected boolean getServiceAddr_visited = false;
  /**
   * This returns the same child as getServiceAddress, wrapped in the visited check.
   */
  public ServiceAddress getServiceAddr() {
    if(getServiceAddr_visited) {
      throw new RuntimeException("Circular definition of attr: getServiceAddr in class: ");
    }
    getServiceAddr_visited = true;
    ServiceAddress getServiceAddr_value = getServiceAddr_compute();
    getServiceAddr_visited = false;
    return getServiceAddr_value;
  }
  /**
   * @attribute syn
   */
  private ServiceAddress getServiceAddr_compute() {  return getServiceAddress();  }
  /**
   * @attribute syn
   */
  protected java.util.Set lookupService_AbstractResourceAddress_visited = new java.util.HashSet(4);
  /**
   * This matches by address equality as defined by sa.equals, so sa must not be null. The visited
   * set is keyed by sa, so nested lookups for other addresses are allowed.
   */
  public AbstractServiceDecl lookupService(AbstractResourceAddress sa) {
    Object _parameters = sa;
    if(lookupService_AbstractResourceAddress_visited.contains(_parameters)) {
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    }
    lookupService_AbstractResourceAddress_visited.add(_parameters);
    AbstractServiceDecl lookupService_AbstractResourceAddress_value = lookupService_compute(sa);
    lookupService_AbstractResourceAddress_visited.remove(_parameters);
    return lookupService_AbstractResourceAddress_value;
  }
  /**
   * @attribute syn
   */
  private AbstractServiceDecl lookupService_compute(AbstractResourceAddress sa) {  return sa.equals(getServiceAddress())?this:null;  }
  /**
   * @attribute syn
   */
  protected java.util.Set lookupService_Identifier_visited = new java.util.HashSet(4);
  /**
   * This matches the name against getLocalName rather than getServiceName. Since equals is called
   * on id, id must not be null.
   */
  public AbstractServiceDecl lookupService(Identifier id) {
    Object _parameters = id;
    if(lookupService_Identifier_visited.contains(_parameters)) {
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    }
    lookupService_Identifier_visited.add(_parameters);
    AbstractServiceDecl lookupService_Identifier_value = lookupService_compute(id);
    lookupService_Identifier_visited.remove(_parameters);
    return lookupService_Identifier_value;
  }
  /**
   * @attribute syn
   */
  private AbstractServiceDecl lookupService_compute(Identifier id) {  return id.equals(getLocalName()) ? this : null;  }
  /**
   * @attribute syn
   */
  protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    if(getErrorList_visited) {
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    }
    getErrorList_visited = true;
    // As in the other attributes, the flag is reset only if the computation returns normally.
    ArrayList getErrorList_value = getErrorList_compute();
    getErrorList_visited = false;
    return getErrorList_value;
  }
  /**
   * @attribute syn
   */
  private ArrayList getErrorList_compute() {
  	// A DeviceUse that resolves to no DeviceDecl yields one TYPE_ERROR naming both the device and
  	// the service; otherwise the list is empty. The DeviceUse and the service name must be set.
  	DeviceDecl dd = getDeviceUse().getDecl();
  	ArrayList l = new ArrayList();
  	if(dd == null) l.add(l.size(), new SemanticError(SemanticError.TYPE_ERROR, "Unknown device " + getDeviceUse().getIdentifier().getID() + " in declaration of service "+getServiceName().getID(), this));
  	return l;
  }
  /**
   * @attribute syn
   */
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    }
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * @attribute syn
   */
  private String getAssemblyLabel_compute() {
  	// The label is the address as formatted by the enclosing assembly version, not the service
  	// name.
  	return av().lookupAndFormatAddress(getServiceAddress());
  }
  /**
   * @attribute inh
   */
  protected boolean av_visited = false;
  public PRDAssemblyVer av() {
    if(av_visited) {
      throw new RuntimeException("Circular definition of attr: av in class: ");
    }
    av_visited = true;
    // Inherited attribute: this asks the parent for the assembly version, passing this node as the
    // requesting child.
    PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
    av_visited = false;
    return av_value;
  }
}
