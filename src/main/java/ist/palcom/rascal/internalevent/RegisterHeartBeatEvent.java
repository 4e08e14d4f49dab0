/*
 * Represents a heartbeat registration request as an XML element with no attributes or content;
 * reading takes nothing from the parser.
 */
package ist.palcom.rascal.internalevent;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Request to register for heartbeat events; serialized as an empty element.
 */
public class RegisterHeartBeatEvent extends AbstractXMLRepresentable {

    /**
     * Reserves one null child slot, so the node reports one child even though nothing is stored.
     */
    public RegisterHeartBeatEvent() {
        setChild(null, 0);
    }

    public String getTagName() {
        return "RegisterHeartBeatEvent";
    }

    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null, getTagName());
        serializer.endTag(null, getTagName());
    }

    public void initializeFromElement(XmlPullParser parser) {
    }
}
