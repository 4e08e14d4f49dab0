/*
 * Represents a disconnect request as an empty Disconnect XML element with no attributes or
 * children, so there is nothing to read when it is parsed.
 */
package ist.palcom.connections;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A request to disconnect.
 */
public class Disconnect extends AbstractXMLRepresentable {
	public String getTagName() {
		return "Disconnect";
	}

	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		serializer.endTag(null, getTagName());
	}

  public void initializeFromElement(XmlPullParser parser) {
  }
}
