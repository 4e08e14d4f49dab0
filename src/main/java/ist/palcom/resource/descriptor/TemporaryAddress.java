/*
 * A resource address node whose one child, in slot 0, is a LocalSID. Equality, the device address,
 * LocalSID matching, XML output and the string form all read that child. Each derived value goes
 * through a guard method that sets a visited marker, calls its _compute helper, then clears the
 * marker, so a re-entrant call for the same attribute throws a RuntimeException instead of
 * recursing without end. flushCache and clone reset these markers. Reading from XML stores the
 * parsed child as the LocalSID.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;

/** Resource address identified by a LocalSID.
 */
public class TemporaryAddress extends AbstractResourceAddress implements Cloneable {
  /**
   * The parameter set is replaced with a new empty set rather than cleared, and the three flags
   * are reset after the superclass has reset its own state.
   */
  public void flushCache() {
    super.flushCache();
    tryGetLocalSID_visited = false;
    getDeviceAddress_visited = false;
    matchesLocalSID_LocalSID_visited = new HashSet(4);
    toString_visited = false;
  }
  /**
   * super.clone copies fields shallowly, so without these lines the copy would share the
   * matchesLocalSID set with the original and could inherit a flag that is set partway through an
   * evaluation.
   */
  public Object clone() throws CloneNotSupportedException {
    TemporaryAddress node = (TemporaryAddress)super.clone();
    node.tryGetLocalSID_visited = false;
    node.getDeviceAddress_visited = false;
    node.matchesLocalSID_LocalSID_visited = new HashSet(4);
    node.toString_visited = false;
    return node;
  }
  /**
   * Shallow copy: the children array is duplicated so setChild on the copy does not write into the
   * original's array, but the child nodes themselves stay shared. If clone throws, an error line
   * goes to stderr and null is returned.
   */
  public ASTNode copy() {
    try {
      TemporaryAddress node = (TemporaryAddress)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  /**
   * Deep copy: starts from copy() and replaces each slot, here only the LocalSID, with that
   * child's own fullCopy, keeping a null slot null.
   */
  public ASTNode fullCopy() {
    TemporaryAddress res = (TemporaryAddress)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /** Matches another TemporaryAddress with the same LocalSID, or a ServiceAddress matching the LocalSID. Otherwise falls back to super.equals */
  public boolean equals(Object o) {
    // The order of the tests matters: another TemporaryAddress compares LocalSIDs directly, a
    // ServiceAddress is asked whether it matches this LocalSID, and anything else defers to the
    // superclass. The first two cases need the LocalSID child to be set.
    if (o instanceof TemporaryAddress)
      return getLocalSID().equals(((TemporaryAddress)o).getLocalSID());
    if (o instanceof ServiceAddress)
      return ((ServiceAddress)o).matchesLocalSID(getLocalSID());
    return super.equals(o);
  }

  /** XML. */
  @Override
  public void writeXMLElement (KXmlSerializer serializer) throws IOException {
    // One element named by getTagName, with the LocalSID's own element as its only content and no
    // attributes.
    serializer.startTag(null, getTagName());
    getLocalSID().writeXMLElement(serializer) ;
    serializer.endTag(null, getTagName());
  }
  
  /**
   * Each child parsed from XML is cast to LocalSID and put in slot 0, so a later child replaces an
   * earlier one, and a child of another type raises ClassCastException.
   */
  @Override
  public void addChildFromXMLElement(XMLRepresentable child) {
    setLocalSID((LocalSID)child);
  }
  
  public TemporaryAddress() {
    super();

    // Slot 0 starts empty, so setLocalSID or XML reading must fill it before equals,
    // getDeviceAddress, toString or writeXMLElement is used.
    setChild(null, 0);
  }
  public TemporaryAddress(LocalSID p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  /** @apilevel low-level 
   */
  public void setLocalSID(LocalSID node) {
    setChild(node, 0);
  }
  /** @apilevel low-level 
   */
  public LocalSID getLocalSID() {
    return (LocalSID)getChild(0);
  }
  /** @apilevel low-level 
   */
  public LocalSID getLocalSIDNoTransform() {
    return (LocalSID)getChildNoTransform(0);
  }
  /**
   * True only while tryGetLocalSID is running; it stays true if the computation throws, until
   * flushCache resets it.
   */
  protected boolean tryGetLocalSID_visited = false;
  public LocalSID tryGetLocalSID() {
    if(tryGetLocalSID_visited) throw new RuntimeException("Circular definition of attr: tryGetLocalSID in class: ");
    tryGetLocalSID_visited = true;
    LocalSID tryGetLocalSID_value = tryGetLocalSID_compute();
    tryGetLocalSID_visited = false;
    return tryGetLocalSID_value;
  }
  private LocalSID tryGetLocalSID_compute() {  return  getLocalSID();  }
  protected boolean getDeviceAddress_visited = false;
  public DeviceAddress getDeviceAddress() {
    if(getDeviceAddress_visited) throw new RuntimeException("Circular definition of attr: getDeviceAddress in class: ");
    getDeviceAddress_visited = true;
    DeviceAddress getDeviceAddress_value = getDeviceAddress_compute();
    getDeviceAddress_visited = false;
    return getDeviceAddress_value;
  }
  /**
   * Builds a new DeviceAddress from the LocalSID's device ID on each call; nothing is cached, so
   * two calls give two distinct objects.
   */
  private DeviceAddress getDeviceAddress_compute() {
    return new DeviceAddress(getLocalSID().getDeviceID());
  }
  /**
   * Holds the arguments of matchesLocalSID calls in progress. Lookups use LocalSID equality, so
   * only a nested call with an equal LocalSID counts as circular.
   */
  protected Set matchesLocalSID_LocalSID_visited = new HashSet(4);
  public boolean matchesLocalSID(LocalSID l) {
    Object _parameters = l;
    if(matchesLocalSID_LocalSID_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: matchesLocalSID in class: ");
    matchesLocalSID_LocalSID_visited.add(_parameters);
    boolean matchesLocalSID_LocalSID_value = matchesLocalSID_compute(l);
    // Removal happens only on a normal return; if the comparison throws, the argument stays and
    // later calls with it throw until flushCache.
    matchesLocalSID_LocalSID_visited.remove(_parameters);
    return matchesLocalSID_LocalSID_value;
  }
  private boolean matchesLocalSID_compute(LocalSID l) {
    return getLocalSID().equals(l);
  }
  protected boolean toString_visited = false;
  public String toString() {
    if(toString_visited)
      throw new RuntimeException("Circular definition of attr: toString in class: ");
    toString_visited = true;
    String toString_value = toString_compute();
    toString_visited = false;
    return toString_value;
  }
  /**
   * For a LocalSID whose string is X, the result is "TA:X".
   */
  private String toString_compute() { return "TA:" + getLocalSID().toString(); }
}
