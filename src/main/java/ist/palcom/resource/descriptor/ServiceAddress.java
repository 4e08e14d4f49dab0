/*
 * Models a service instance's address as a node with three slots. Slot 0 holds the
 * ServiceInstanceID, and slots 1 and 2 are Opt wrappers that may hold a PRDService and a LocalSID.
 * Equality, hashing and XML output all come from the ServiceInstanceID alone, so two addresses
 * that differ only in their optional parts are equal and are written the same way. tryGetLocalSID
 * and matchesLocalSID fold the presence check into the read, so callers need not call hasLocalSID
 * first.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * The address of a service instance: its ServiceInstanceID (child 0), optionally its PRDService
 * (child 1) and its LocalSID (child 2) once found. Written as its ServiceInstanceID, the way a
 * DeviceAddress is written as its DeviceID.
 */
public class ServiceAddress extends AbstractResourceAddress implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceAddress node = (ServiceAddress)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      ServiceAddress node = (ServiceAddress)clone();
      // The copy gets its own children array holding the same child nodes, so replacing an entry
      // of the copy's array leaves this node's array as it was.
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ServiceAddress res = (ServiceAddress)copy();
    // Replaces each child of the shallow copy with a deep copy of it. Null slots, such as an unset
    // ServiceInstanceID, stay null.
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Addresses of the same service instance are equal.
   */
  public boolean equals(Object o) {
    // Only the ServiceInstanceID is compared, so an address compares equal before and after its
    // LocalSID or PRDService is filled in.
    return o instanceof ServiceAddress
        && PRDData.safeEqual(((ServiceAddress)o).getServiceInstanceID(), getServiceInstanceID());
  }
  public int hashCode() {
    // Hashes the same part that equals compares, using 0 for an unset ServiceInstanceID, so equal
    // addresses always get equal hash codes.
    return getServiceInstanceID() == null ? 0 : getServiceInstanceID().hashCode();
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    getServiceInstanceID().writeXMLElement(serializer);
  }
  public LocalSID tryGetLocalSID() {
    return hasLocalSID() ? getLocalSID() : null;
  }
  public DeviceAddress getDeviceAddress() {
    // A new DeviceAddress is built on each call from the device part of the ServiceInstanceID.
    return new DeviceAddress(getServiceInstanceID().getDeviceID());
  }
  public boolean matchesLocalSID(LocalSID l) {
    // Returns false both when no LocalSID is held and when the held one differs from l.
    return hasLocalSID() && getLocalSID().equals(l);
  }
  public ServiceAddress() {
    super();
    // Starts with no ServiceInstanceID and two empty Opts, so hasPRDService and hasLocalSID both
    // return false until those parts are set.
    setChild(null, 0);
    setChild(new Opt(), 1);
    setChild(new Opt(), 2);
  }
  public ServiceAddress(ServiceInstanceID p0, Opt p1, Opt p2) {
    setChild(p0, 0);
    setChild(p1, 1);
    setChild(p2, 2);
  }
  protected int numChildren() {
    return 3;
  }
  public void setServiceInstanceID(ServiceInstanceID node) {
    setChild(node, 0);
  }
  public ServiceInstanceID getServiceInstanceID() {
    return (ServiceInstanceID)getChild(0);
  }
  public ServiceInstanceID getServiceInstanceIDNoTransform() {
    return (ServiceInstanceID)getChildNoTransform(0);
  }
  public void setPRDServiceOpt(Opt opt) {
    setChild(opt, 1);
  }
  public boolean hasPRDService() {
    // Presence means the Opt has a child, and callers check this before calling getPRDService.
    return getPRDServiceOpt().getNumChild() != 0;
  }
  public PRDService getPRDService() {
    return (PRDService)getPRDServiceOpt().getChild(0);
  }
  public void setPRDService(PRDService node) {
    getPRDServiceOpt().setChild(node, 0);
  }
  public Opt getPRDServiceOpt() {
    return (Opt)getChild(1);
  }
  public Opt getPRDServiceOptNoTransform() {
    return (Opt)getChildNoTransform(1);
  }
  public void setLocalSIDOpt(Opt opt) {
    setChild(opt, 2);
  }
  public boolean hasLocalSID() {
    return getLocalSIDOpt().getNumChild() != 0;
  }
  public LocalSID getLocalSID() {
    return (LocalSID)getLocalSIDOpt().getChild(0);
  }
  public void setLocalSID(LocalSID node) {
    getLocalSIDOpt().setChild(node, 0);
  }
  public Opt getLocalSIDOpt() {
    return (Opt)getChild(2);
  }
  public Opt getLocalSIDOptNoTransform() {
    return (Opt)getChildNoTransform(2);
  }
}
