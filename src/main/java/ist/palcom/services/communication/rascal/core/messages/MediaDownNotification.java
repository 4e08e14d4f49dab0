package ist.palcom.services.communication.rascal.core.messages;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Tells the devices reached over one medium that another medium of the sender is down; it carries
 * the sender's address on the medium it is sent over.
 */
public class MediaDownNotification extends AbstractXMLRepresentable {

    public MediaDownNotification() {
        // An empty notification whose URL is filled in by initializeFromElement.
        setChild(null, 0);
    }

    public MediaDownNotification(URL url) {
        setChild(url, 0);
        if (url != null) {
            url.setParent(this);
        }
    }

    public String getTagName() {
        return "MediaDownNotification";
    }

    public URL getURL() {
        // Child 0 always holds the URL; it is null for an empty notification.
        return (URL)getChild(0);
    }

    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null, getTagName());
        if (getURL() != null) {
            // The url attribute is left out when there is no URL.
            serializer.attribute(null, "url", getURL().toString());
        }
        serializer.endTag(null, getTagName());
    }

    public void initializeFromElement(XmlPullParser parser) {
        URL url = new URL(parser.getAttributeValue(null, "url"));
        // Replaces child 0 with the URL read from the url attribute and makes this notification
        // its parent.
        setChild(url, 0);
        url.setParent(this);
    }
}
