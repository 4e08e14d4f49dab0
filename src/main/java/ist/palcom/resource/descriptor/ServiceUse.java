/*
 * Models a reference to a service by name inside an assembly. The single child is the Identifier,
 * and each semantic query resolves it through av(), the enclosing PRDAssemblyVer obtained from the
 * parent. getDecl, getServiceAddress and getErrorList each repeat the lookupService call, and
 * getLocalSID goes through getDecl, so results are not cached between calls. Each attribute method
 * sets a visited flag while it computes and throws a RuntimeException if it is re-entered on the
 * same node, which catches cycles; flushCache and clone clear those flags.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class ServiceUse extends ServiceExp implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getDecl_visited = false;
    matches_Identifier_visited = new java.util.HashSet(4);
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
    getLocalSID_visited = false;
    av_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    ServiceUse node = (ServiceUse)super.clone();
    // super.clone copies the flags and shares the visited set with the original, so both are reset
    // here. Otherwise a node cloned during an attribute evaluation would report a false cycle on
    // its first use.
    node.getDecl_visited = false;
    node.matches_Identifier_visited = new java.util.HashSet(4);
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    node.getLocalSID_visited = false;
    node.av_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      ServiceUse node = (ServiceUse)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    ServiceUse res = (ServiceUse)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * @attribute syn
   */
  public AbstractResourceAddress getServiceAddress() {
    // This resolves only to a single-service declaration. A missing declaration, or one whose
    // getDecl is some other kind, prints a warning and returns null, so callers must check the
    // result.
    ServiceDecl d = av().lookupService(getIdentifier());
  	if(d == null || !(d.getDecl() instanceof SingleServiceDecl)) {
      System.err.println("WARNING! ServiceUse.getServiceAddress() returning null for unknown service " + getIdentifier().getID());
      return null;
    }
    return ((SingleServiceDecl)d.getDecl()).getServiceAddress();
  }
  public String toString() {
  	return getIdentifier().getID();
  }
  public String getTagName() {
    return "ServiceUse";
  }
  
  /**
   * Nothing is read from attributes; the Identifier arrives as a nested element through
   * addChildFromXMLElement.
   */
  public void initializeFromElement(XmlPullParser parser) {
    
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // The child is cast without a check, so a child that is not an Identifier throws
    // ClassCastException. A later child replaces an earlier one.
    setIdentifier((Identifier)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    getIdentifier().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }
  
  public ServiceUse() {
    setChild(null, 0);
  }
  public ServiceUse(Identifier p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setIdentifier(Identifier node) {
    setChild(node, 0);
  }
  public Identifier getIdentifier() {
    return (Identifier)getChild(0);
  }
  public Identifier getIdentifierNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }
  /**
   * @attribute syn
   */
  protected boolean getDecl_visited = false;
  public ServiceDecl getDecl() {
    if(getDecl_visited) {
      throw new RuntimeException("Circular definition of attr: getDecl in class: ");
    }
    getDecl_visited = true;
    ServiceDecl getDecl_value = getDecl_compute();
    // The flag is cleared only on a normal return. If the computation throws, the flag stays set
    // and the next call reports a cycle until flushCache runs.
    getDecl_visited = false;
    return getDecl_value;
  }
  /**
   * @attribute syn
   */
  private ServiceDecl getDecl_compute() {
    
    return av().lookupService(getIdentifier());
  }
  /**
   * @attribute syn
   */
  protected java.util.Set matches_Identifier_visited = new java.util.HashSet(4);
  public boolean matches(Identifier id) {
    Object _parameters = id;
    // Visited entries are kept per argument. Calls to matches may nest for different identifiers
    // and throw only when the same identifier is passed again before the first call returns.
    if(matches_Identifier_visited.contains(_parameters)) {
      throw new RuntimeException("Circular definition of attr: matches in class: ");
    }
    matches_Identifier_visited.add(_parameters);
    boolean matches_Identifier_value = matches_compute(id);
    matches_Identifier_visited.remove(_parameters);
    return matches_Identifier_value;
  }
  /**
   * @attribute syn
   */
  private boolean matches_compute(Identifier id) {
    return getIdentifier().equals(id);
  }
  /**
   * @attribute syn
   */
  protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    if(getErrorList_visited) {
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    }
    getErrorList_visited = true;
    ArrayList getErrorList_value = getErrorList_compute();
    getErrorList_visited = false;
    return getErrorList_value;
  }
  /**
   * @attribute syn
   */
  private ArrayList getErrorList_compute() {
  	ArrayList l = new ArrayList();
  	ServiceDecl d = av().lookupService(getIdentifier());
  	// Adding at l.size() appends to the end. The list holds one TYPE_ERROR naming the identifier
  	// when the lookup fails, and is empty otherwise.
  	if(d == null) l.add(l.size(), new SemanticError(SemanticError.TYPE_ERROR, "Unknown service " + getIdentifier().getID(), this));
  	return l;
  }
  /**
   * @attribute syn
   */
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    }
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * @attribute syn
   */
  private String getAssemblyLabel_compute() {
  	return getIdentifier().getAssemblyLabel();
  }
  /**
   * @attribute syn
   */
  protected boolean getLocalSID_visited = false;
  public LocalSID getLocalSID() {
    if(getLocalSID_visited) {
      throw new RuntimeException("Circular definition of attr: getLocalSID in class: ");
    }
    getLocalSID_visited = true;
    LocalSID getLocalSID_value = getLocalSID_compute();
    getLocalSID_visited = false;
    return getLocalSID_value;
  }
  /**
   * @attribute syn
   */
  private LocalSID getLocalSID_compute() {
  	// This goes through getDecl, so the name must resolve to a declaration. The result is null
  	// when the declared address has no LocalSID.
  	ServiceAddress sa = getDecl().getServiceAddr();
  	if(sa.hasLocalSID()) return sa.getLocalSID();
  	return null;
  }
  /**
   * @attribute inh
   */
  protected boolean av_visited = false;
  public PRDAssemblyVer av() {
    if(av_visited) {
      throw new RuntimeException("Circular definition of attr: av in class: ");
    }
    av_visited = true;
    // Inherited attribute: the parent supplies the value, and is passed this node as the
    // requesting child.
    PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
    av_visited = false;
    return av_value;
  }
}
