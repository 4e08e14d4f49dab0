package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class MissingUse extends Use implements Cloneable {
  public MissingUse() {
    super();
  }
  /** @apilevel internal 
   */
  protected int numChildren() {
    return 0;
  }
  /** @apilevel internal 
   */
  public void flushCache() {
    super.flushCache();
    // Clears the re-entry flag, which stays set if getAssemblyLabel_compute ever throws.
    getAssemblyLabel_visited = false;
  }
  /** @apilevel internal 
   */
  public Object clone() throws CloneNotSupportedException {
    MissingUse node = (MissingUse)super.clone();
    // super.clone() copies the flag, so it is reset to stop a copy made mid-evaluation from
    // reporting a false circular definition.
    node.getAssemblyLabel_visited = false;
    return node;
  }
  /** @apilevel internal 
   */
  public ASTNode copy() {
      try {
          MissingUse node = (MissingUse) clone();
          // Only the array is duplicated, so the copy can take new children without changing the
          // original's; the child nodes themselves are still shared.
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      // Reached only when clone() throws; the caller then gets null instead of a node.
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /** @apilevel internal 
   */
  public ASTNode fullCopy() {
    MissingUse res = (MissingUse)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = (ASTNode)getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * Get the XML tag name for the MissingUse XML element representation.
   * @return the XML tag name for the MissingUse XML element representation.
   * @ast method 
   */
  public String getTagName() {
    return "MissingUse";
  }
  /**
   * A MissingUse has no attributes to populate from an XML element.
   * @param the {@link org.xmlpull.v1.XmlPullParser} that will parse the XML representation.
   * @ast method 
   */
  public void initializeFromElement(XmlPullParser parser) {
  }
  /**
 * Serialize a {@link ist.palcom.resource.descriptor.MissingUse} into XML
 * as an empty element.
   * @ast method 
   */
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    // No attributes or children are written, matching initializeFromElement, which reads nothing.
    serializer.startTag(null, getTagName());
    serializer.endTag(null, getTagName());
  }
  /**
   * The string value of MissingUses is "???".
   * @return The assembly label "???".
   * @attribute syn
   * @aspect Labels
   */
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    // A nested call on the same node throws rather than recursing forever.
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /** @apilevel internal 
   */
  private String getAssemblyLabel_compute() {
    return "???";
  }
}
