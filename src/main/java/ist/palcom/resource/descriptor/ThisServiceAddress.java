/*
 * A ServiceAddress node whose three child slots are a ServiceInstanceID in slot 0, an Opt for an
 * optional PRDService in slot 1, and an Opt for an optional LocalSID in slot 2. The getters and
 * setters map onto those slots. The has methods tell whether an optional part is present. The
 * class defines no guarded attributes, so flushCache and clone only defer to the superclass.
 */
package ist.palcom.resource.descriptor;

/** ServiceAddress which serves as this. */
public class ThisServiceAddress extends ServiceAddress implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ThisServiceAddress node = (ThisServiceAddress)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      ThisServiceAddress node = (ThisServiceAddress)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Each child, including both Opt nodes and whatever they hold, is replaced by its own full copy.
   */
  public ASTNode fullCopy() {
    ThisServiceAddress res = (ThisServiceAddress)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public ThisServiceAddress() {
    super();

    // Starts with no instance ID and two empty Opts, so both has methods return false at first.
    setChild(null, 0);
    setChild(new Opt(), 1);
    setChild(new Opt(), 2);
  }
  /**
   * Both Opt arguments must be non-null, since the optional-part accessors call methods on them.
   */
  public ThisServiceAddress(ServiceInstanceID p0, Opt p1, Opt p2) {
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
   * getPRDService reads the Opt's child 0 without checking, so call this first.
   */
  public boolean hasPRDService() {
    return getPRDServiceOpt().getNumChild() != 0;
  }
  public PRDService getPRDService() {
    return (PRDService)getPRDServiceOpt().getChild(0);
  }
  /**
   * Stores into the Opt already in slot 1, replacing its child 0.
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
   * An Opt with no children means no LocalSID is present.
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
