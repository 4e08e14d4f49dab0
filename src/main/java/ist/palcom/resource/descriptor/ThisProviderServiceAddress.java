/*
 * A ServiceAddress node with three child slots: slot 0 holds a ServiceInstanceID, slot 1 an Opt
 * that may hold a PRDService, and slot 2 an Opt that may hold a LocalSID. The accessors read and
 * write those slots. The has methods test whether an Opt is non-empty before the matching get is
 * used. The class declares no fields or computed attributes of its own.
 */
package ist.palcom.resource.descriptor;

/** ServiceAddress which serves as this for a provider service.
 */
public class ThisProviderServiceAddress extends ServiceAddress implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ThisProviderServiceAddress node = (ThisProviderServiceAddress)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      ThisProviderServiceAddress node = (ThisProviderServiceAddress)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Each slot is deep-copied in turn, so both Opt nodes are copied together with any PRDService or
   * LocalSID inside them.
   */
  public ASTNode fullCopy() {
    ThisProviderServiceAddress res = (ThisProviderServiceAddress)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public ThisProviderServiceAddress() {
    super();

    // The instance ID starts null and both optional parts start as empty Opts, so hasPRDService
    // and hasLocalSID return false until they are filled.
    setChild(null, 0);
    setChild(new Opt(), 1);
    setChild(new Opt(), 2);
  }
  /**
   * p1 and p2 must be Opt nodes, not null, because the has, get and set methods for the optional
   * parts dereference them.
   */
  public ThisProviderServiceAddress(ServiceInstanceID p0, Opt p1, Opt p2) {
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
  /**
   * An Opt with at least one child means the PRDService is present; getPRDService reads the Opt's
   * child 0 without this check.
   */
  public boolean hasPRDService() {
    return getPRDServiceOpt().getNumChild() != 0;
  }
  public PRDService getPRDService() {
    return (PRDService)getPRDServiceOpt().getChild(0);
  }
  /**
   * Writes into the existing Opt, so the Opt must already exist, as both constructors arrange.
   */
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
  /**
   * Test this before getLocalSID, which reads the Opt's child 0 directly.
   */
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
