package ist.palcom.connections;

import ist.palcom.resource.communication.CommunicationInfoXMLFactory;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

/**
 * Factory for generating XML representation elements for PRDConnection from XML
 * elements in Connections (a subset of CommunicationInfos).
 */
public class ConnectionsXMLFactory extends CommunicationInfoXMLFactory {
  protected XMLRepresentable createFromTagName(String tagName) throws XMLException {
    // Tag names are matched case-sensitively; unknown tags fall through to the communication-info
    // factory.
    if (tagName.equals("Connect")) {
      return new Connect();
    } else if (tagName.equals("Disconnect")) {
      return new Disconnect();
    }
    return super.createFromTagName(tagName);
  }
}
