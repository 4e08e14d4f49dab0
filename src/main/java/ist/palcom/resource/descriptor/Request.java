package ist.palcom.resource.descriptor;

/**
 * Superclass for request messages. This should include any kind of request 
 * message (even requests that are only found in communication and not in 
 * user interfaces).
 * @node Request : AbstractXMLRepresentable ::=  <> ;
 */

public abstract class Request extends AbstractXMLRepresentable    implements Cloneable {
  
  
  
  /**
   * This type has no children and no cached attributes of its own.
   */
  public void flushCache() {
    super.flushCache();  
  }
  public Object clone() throws CloneNotSupportedException {
    Request node = (Request) super.clone();
    return node;
  }
  /**
   * Subclasses that hold a LocalSID or other child nodes override this.
   */
  protected int numChildren() {
    return 0;
  }
}
