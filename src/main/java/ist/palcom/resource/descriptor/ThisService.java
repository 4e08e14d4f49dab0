/*
 * A childless service expression that stands for the current service. Its address and its assembly
 * version come from ancestors: custServiceAddress asks the parent's
 * Define_AbstractResourceAddress_custServiceAddress and av asks Define_PRDAssemblyVer_av, each
 * passing this node. getServiceAddress returns the custServiceAddress result. Both the assembly
 * label and toString are the fixed text "this", and in XML it is an empty ThisService element.
 * Each attribute goes through a visited flag that throws on re-entry; flushCache and clone clear
 * all four flags.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/** ServiceExp for referencing the current service. */
public class ThisService extends ServiceExp implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
    getLocalSID_visited = false;
    custServiceAddress_visited = false;
    av_visited = false;
  }
  /**
   * All four flags are cleared on the copy, so its guards do not depend on what the original was
   * evaluating when it was cloned.
   */
  public Object clone() throws CloneNotSupportedException {
    ThisService node = (ThisService)super.clone();
    node.getAssemblyLabel_visited = false;
    node.getLocalSID_visited = false;
    node.custServiceAddress_visited = false;
    node.av_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      ThisService node = (ThisService)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ThisService res = (ThisService)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  
  @Override
  public AbstractResourceAddress getServiceAddress() {
    return custServiceAddress();
  }
  
  /**
   * Gives the same text as getAssemblyLabel, but directly, with no guard.
   */
  public String toString() {
    return "this";
  }
  
  @Override
  public String getTagName() {
    return "ThisService";
  }
  
  /** XML. */
  @Override
  public void writeXMLElement (KXmlSerializer serializer) throws IOException {
    // An empty element; the node has no children or data to write.
    serializer.startTag(null, getTagName());
    serializer.endTag(null, getTagName());
  }
  
  /** XML. */
  @Override
  public void initializeFromElement(XmlPullParser parser) {
  }
  
  public ThisService() {
    super();

  }
  protected int numChildren() {
    return 0;
  }
  /**
   * Set while getAssemblyLabel runs, so a nested call throws.
   */
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  private String getAssemblyLabel_compute() {
    // A constant, so the guard around it can only trip through a nested call made during this
    // method.
    return "this";
  }
  protected boolean getLocalSID_visited = false;
  public LocalSID getLocalSID() {
    if(getLocalSID_visited) throw new RuntimeException("Circular definition of attr: getLocalSID in class: ");
    getLocalSID_visited = true;
    LocalSID getLocalSID_value = getLocalSID_compute();
    getLocalSID_visited = false;
    return getLocalSID_value;
  }
  private LocalSID getLocalSID_compute() {
    System.err.println("ThisService.getLocalSID() not implemented"); return null;
  }
  protected boolean custServiceAddress_visited = false;
  public AbstractResourceAddress custServiceAddress() {
    if(custServiceAddress_visited) {
      throw new RuntimeException("Circular definition of attr: custServiceAddress in class: " );
    }
    // The parent supplies the address for this child, with null as the second argument. A node
    // with no parent fails when getParent() is dereferenced.
    custServiceAddress_visited = true;
    AbstractResourceAddress custServiceAddress_value = 
      getParent().Define_AbstractResourceAddress_custServiceAddress(this, null);
    custServiceAddress_visited = false;
    return custServiceAddress_value;
  }
  protected boolean av_visited = false;
  public PRDAssemblyVer av() {
    if(av_visited) throw new RuntimeException("Circular definition of attr: av in class: ");
    // The assembly version is also decided by the parent, through Define_PRDAssemblyVer_av, with
    // this node as the asking child.
    av_visited = true;
    PRDAssemblyVer av_value = 
      getParent().Define_PRDAssemblyVer_av(this, null);
    av_visited = false;
    return av_value;
  }
}
