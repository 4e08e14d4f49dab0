/*
 * A childless service expression that stands for the provider's own service. Its address does not
 * come from the node itself: provServiceAddress asks the parent's
 * Define_AbstractResourceAddress_provServiceAddress, passing this node, and getServiceAddress
 * returns that result. In XML it is an empty ThisProviderService element, and reading it takes
 * nothing from the element. Visited flags detect re-entrant evaluation, and flushCache and clone
 * clear them.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/** ServiceExp referring to the provider's service.
 */
public class ThisProviderService extends ServiceExp implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getLocalSID_visited = false;
    provServiceAddress_visited = false;
  }
  /**
   * The copy's flags are cleared so that a clone made while an attribute is being evaluated does
   * not start out marked as visited.
   */
  public Object clone() throws CloneNotSupportedException {
    ThisProviderService node = (ThisProviderService)super.clone();
    node.getLocalSID_visited = false;
    node.provServiceAddress_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      ThisProviderService node = (ThisProviderService)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * With no children the loop never runs, so the result is the same as copy().
   */
  public ASTNode fullCopy() {
    ThisProviderService res = (ThisProviderService)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  
  @Override
  public AbstractResourceAddress getServiceAddress() {
    return provServiceAddress();
  }
  
  @Override
  public String getTagName() {
    return "ThisProviderService";
  }
  
  /** XML. */
  @Override
  public void writeXMLElement (KXmlSerializer serializer) throws IOException {
    // An empty element with no attributes or content, since the node carries no data of its own.
    serializer.startTag(null, getTagName());
    serializer.endTag(null, getTagName());
  }
  
  /** XML. */
  @Override
  public void initializeFromElement(XmlPullParser parser) {
  }
  
  public ThisProviderService() {
    super();

  }
  protected int numChildren() {
    return 0;
  }
  /**
   * Set while getLocalSID runs, so a nested call throws.
   */
  protected boolean getLocalSID_visited = false;
  public LocalSID getLocalSID() {
    if(getLocalSID_visited) throw new RuntimeException("Circular definition of attr: getLocalSID in class: ");
    getLocalSID_visited = true;
    LocalSID getLocalSID_value = getLocalSID_compute();
    getLocalSID_visited = false;
    return getLocalSID_value;
  }
  private LocalSID getLocalSID_compute() {
    System.err.println("ThisProviderService.getLocalSID() not implemented"); return null;
  }
  protected boolean provServiceAddress_visited = false;
  public AbstractResourceAddress provServiceAddress() {
    if(provServiceAddress_visited) {
      throw new RuntimeException("Circular definition of attr: provServiceAddress in class: " );
    }
    // The parent supplies the answer for this child, with null as the second argument. The node
    // must be attached to a tree, since getParent() is dereferenced.
    provServiceAddress_visited = true;
    AbstractResourceAddress provServiceAddress_value = 
      getParent().Define_AbstractResourceAddress_provServiceAddress(this, null);
    provServiceAddress_visited = false;
    return provServiceAddress_value;
  }
}
