package ist.palcom.resource.descriptor;

/**
 * An expression in an assembly that denotes a service: a declared one (ServiceUse) or the
 * assembly's own (ThisService, ThisProviderService).
 */
public abstract class ServiceExp extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceExp node = (ServiceExp)super.clone();
    return node;
  }
  /**
   * Each kind of expression supplies the address it denotes. ServiceExp holds no children itself.
   */
  public abstract AbstractResourceAddress getServiceAddress();
  /**
   * Whether this expression names the given identifier; only uses of declared services do.
   */
  public boolean matches(Identifier id) {
    return false;
  }
  public ServiceExp() {
    super();
  }
  protected int numChildren() {
    return 0;
  }
}
