package ist.palcom.resource.descriptor;

/**
 * Superclass for replies. This should include any kind of reply (even 
 * replies that are only found in communication and not user interfaces).
 * @node Reply : AbstractXMLRepresentable ::=  <> ;
 */

public abstract class Reply extends AbstractXMLRepresentable    implements Cloneable {
  
  
  
  /**
   * This type has no children and no cached attributes of its own.
   */
  public void flushCache() {
    super.flushCache();  
  }
  public Object clone() throws CloneNotSupportedException {
    Reply node = (Reply) super.clone();
    return node;
  }
  /**
   * Subclasses with children must override this.
   */
  protected int numChildren() {
    return 0;
  }
}
