/*
 * Describes a stream control by the id and help it inherits from ControlInfo, plus a direction and
 * a stream type, all held as string fields with no child nodes. It maps to a StrI element whose
 * direction and type attributes carry the two extra values, and createInstance builds a Stream
 * from it. Equality adds direction and type to whatever ControlInfo.equals compares, and
 * isAboutTheSameEntityAs uses that full equality.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * The static description of a stream: id, help, direction and the type of what it carries.
 * @node StreamInfo : ControlInfo ::= <id> <help> <direction> <streamType>;
 */
public class StreamInfo extends ControlInfo implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    StreamInfo node = (StreamInfo)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
        StreamInfo node = (StreamInfo)clone();
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    // With no children, a shallow copy is already complete, so no per-child loop is needed.
    return copy();
  }
  public ControlItem createInstance() {
    return new Stream(this);
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    return equals(data);
  }
  public boolean equals(Object o) {
    // super.equals runs first, then both extra fields must match. For example, two infos that pass
    // ControlInfo's check but differ in direction are not equal.
    return super.equals(o) && o instanceof StreamInfo
        && PRDData.safeEqual(((StreamInfo)o).getDirection(), getDirection())
        && PRDData.safeEqual(((StreamInfo)o).getStreamType(), getStreamType());
  }
  public String getTagName() {
    return "StrI";
  }
  public void initializeFromElement(XmlPullParser parser) {
    // The base class reads its own attributes first. A missing direction or type attribute leaves
    // that field null.
    super.initializeFromElement(parser);
    setDirection(parser.getAttributeValue(null, "direction"));
    setStreamType(parser.getAttributeValue(null, "type"));
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    // Attributes must be written right after the start tag, before any content of the element. A
    // null field writes no attribute.
    writeStartTagAndAttributes(serializer);
    if (getDirection() != null)
      serializer.attribute(null, "direction", getDirection());
    if (getStreamType() != null)
      serializer.attribute(null, "type", getStreamType());
    serializer.endTag(null, getTagName());
  }
  public StreamInfo() {
    super();
  }
  public StreamInfo(String p0, String p1, String p2, String p3) {
    // Passes id and help to ControlInfo; p2 is the direction and p3 the stream type.
    super(p0, p1);
    setDirection(p2);
    setStreamType(p3);
  }
  protected int numChildren() {
    return 0;
  }
  private String tokenString_Direction;
  public void setDirection(String value) {
    tokenString_Direction = value;
  }
  public String getDirection() {
    return tokenString_Direction;
  }
  private String tokenString_StreamType;
  public void setStreamType(String value) {
    tokenString_StreamType = value;
  }
  public String getStreamType() {
    return tokenString_StreamType;
  }
}
