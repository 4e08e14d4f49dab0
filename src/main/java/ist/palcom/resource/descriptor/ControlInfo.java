package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * The static description of a ControlItem: an id and a help text, written as the attributes "id"
 * and "help". Subclasses that keep their own id/help tokens override the accessors.
 */
public abstract class ControlInfo extends PRDFunctionalMetadata implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ControlInfo node = (ControlInfo)super.clone();
    return node;
  }
  public ControlInfo() {
    super();
  }
  public ControlInfo(String id, String help) {
    setID(id);
    setHelp(help);
  }
  /**
   * Construct a new ControlItem that extends the information in this node in dynamic state.
   */
  public abstract ControlItem createInstance();
  /**
   * The CommandInfo with the given id at or below this info, or null.
   */
  public ControlInfo lookupCommand(String id) {
    // This default finds nothing. Infos that hold commands override it.
    return null;
  }
  public boolean equals(Object o) {
    if (o instanceof ControlInfo) {
      ControlInfo c = (ControlInfo)o;
      // Two infos are equal when both id and help match. hashCode uses the id alone, which keeps
      // equal infos in the same bucket.
      return PRDData.safeEqual(c.getID(), getID()) && PRDData.safeEqual(c.getHelp(), getHelp());
    }
    return false;
  }
  public int hashCode() {
    // A null id hashes to 0.
    return getID() == null ? 0 : getID().hashCode();
  }
  public void initializeFromElement(XmlPullParser parser) {
    setID(parser.getAttributeValue(null, "id"));
    setHelp(parser.getAttributeValue(null, "help"));
  }
  /**
   * Opens the element; the caller writes further attributes and children and closes it.
   */
  protected void writeStartTagAndAttributes(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // A null id or help is left out of the XML. getAttributeValue then returns null on reading, so
    // the value comes back as null.
    if (getID() != null)
      serializer.attribute(null, "id", getID());
    if (getHelp() != null)
      serializer.attribute(null, "help", getHelp());
  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_ID;
  public String getID() {
    return tokenString_ID;
  }
  private String tokenString_Help;
  public String getHelp() {
    return tokenString_Help;
  }
  public void setID(String ID) {
    tokenString_ID = ID;
    if (ID != null) {
      // A null id leaves the node name set by an earlier id.
      _node.setNodeName(getTagName() + " - " + ID, null);
    }
  }
  public void setHelp(String help) {
    tokenString_Help = help;
  }
}
