package ist.palcom.resource.descriptor;

/**
 * An entry of a PRDServiceList: a service, or a sublist of services.
 */
public abstract class PRDServiceListItem extends PalcomResourceDescriptor implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDServiceListItem node = (PRDServiceListItem)super.clone();
    return node;
  }
  /**
   * This is the item's identity in the list. When a list is parsed, it fills in the device of the
   * LocalSID returned here.
   */
  public abstract LocalSID getLocalSID();
  public PRDServiceListItem() {
    super();
  }
  protected int numChildren() {
    return 0;
  }
}
