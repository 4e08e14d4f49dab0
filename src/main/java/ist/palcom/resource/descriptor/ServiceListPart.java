package ist.palcom.resource.descriptor;

/**
 * A part of a device's service list in the network model.
 */
public abstract class ServiceListPart extends NetworkNode implements Cloneable {
  /**
   * Resets the re-entry guard of parentDevice.
   */
  public void flushCache() {
    super.flushCache();
    parentDevice_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceListPart node = (ServiceListPart)super.clone();
    node.parentDevice_visited = false;
    return node;
  }
  public ServiceListPart() {
    super();
  }
  protected int numChildren() {
    return 0;
  }
  /**
   * This part, or the part below it, that matches the given address, or null.
   */
  public abstract NetworkNode localLookup(Object object);
  protected boolean parentDevice_visited = false;
  /**
   * The device whose service list holds this part.
   */
  public Device parentDevice() {
    // The answer comes from the parent's Define_Device_parentDevice. A call that loops back to
    // this part throws.
    if(parentDevice_visited) throw new RuntimeException("Circular definition of attr: parentDevice in class: ");
    parentDevice_visited = true;
    Device parentDevice_value = getParent().Define_Device_parentDevice(this, null);
    parentDevice_visited = false;
    return parentDevice_value;
  }
}
