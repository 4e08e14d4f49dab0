/*
 * Base for named descriptors: subclasses store the name, and this class maps it to the XML
 * attribute n in both directions.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A descriptor of a resource (device, service, list, assembly) that has a name, written as the
 * attribute "n".
 */
public abstract class PalcomResourceDescriptor extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PalcomResourceDescriptor node = (PalcomResourceDescriptor)super.clone();
    return node;
  }
  public abstract String getName();
  public abstract void setName(String name);
  public void initializeFromElement(XmlPullParser parser) {
    setName(parser.getAttributeValue(null, "n"));
  }
  public void writeAttributes(KXmlSerializer serializer) throws IOException {
    // A null name leaves the attribute out, and a missing attribute reads back as null, so a round
    // trip keeps the null.
    if (getName() != null)
      serializer.attribute(null, "n", getName());
  }
  public PalcomResourceDescriptor() {
    super();
  }
  protected int numChildren() {
    return 0;
  }
}
