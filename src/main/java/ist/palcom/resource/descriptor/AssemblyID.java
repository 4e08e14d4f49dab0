/*
 * Holds the identity of an assembly as a tree node whose four version parts are passed straight to
 * PRDSecondOrderVersion. Copying, hashing and XML output are added here, and the XML element
 * carries only attributes and no child elements.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * The identity of an assembly, given by its version parts like a ServiceID. Written as
 * <AID cdid=".." cn=".." udid=".." un=".." .../>.
 */
public class AssemblyID extends PRDSecondOrderVersion implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    AssemblyID node = (AssemblyID)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
        AssemblyID node = (AssemblyID)clone();
        // The copy gets its own children array but shares the child nodes themselves; fullCopy
        // then swaps each one for a deep copy.
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    AssemblyID res = (AssemblyID)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public int hashCode() {
    // Hashes the text form, so two ids with the same toString output always land in the same
    // bucket.
    return toString().hashCode();
  }
  public String getTagName() {
    return "AID";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    writeAttributes(serializer);
    serializer.endTag(null, getTagName());
  }
  public AssemblyID() {
    super();
  }
  public AssemblyID(VersionPart p0, VersionPart p1, VersionPart p2, VersionPart p3) {
    super(p0, p1, p2, p3);
  }
}
