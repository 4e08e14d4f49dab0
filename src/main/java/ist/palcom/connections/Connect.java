/*
 * Carries the PRDConnection that describes a requested connection, and serializes it as a Connect
 * element whose only child is that description. When the element is read back, its own attributes
 * are ignored and the parsed child becomes the description.
 */
package ist.palcom.connections;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A request to connect, which contains the PRDConnection that describes the
 * connection to create.
 */
public class Connect extends AbstractXMLRepresentable {
  private PRDConnection connectionInfo;

  public Connect() {
    this(null);
  }

  public Connect(PRDConnection connectionInfo) {
    this.connectionInfo = connectionInfo;
  }

  public String getTagName() {
    return "Connect";
  }

  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    // connectionInfo must be set, by the constructor or by a parsed child, before writing, or this
    // call fails.
    connectionInfo.writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }

  public void initializeFromElement(XmlPullParser parser) {
  }

  public void addChildFromXMLElement(XMLRepresentable child) {
    // Each child replaces the previous one, and a child that is not a PRDConnection fails the
    // cast.
    connectionInfo = (PRDConnection) child;
  }

  public PRDConnection getConnectionInfo() {
    return connectionInfo;
  }
}
