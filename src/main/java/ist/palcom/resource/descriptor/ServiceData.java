package ist.palcom.resource.descriptor;

/**
 * Data about services that are not bound to an address yet.
 */
public abstract class ServiceData extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceData node = (ServiceData)super.clone();
    return node;
  }
  public ServiceData() {
    super();
  }
  /**
   * Holds no children of its own.
   */
  protected int numChildren() {
    return 0;
  }
}
