/*
 * Wraps an optional URL, held as child 0, in an XML element whose only data is a url attribute.
 * writeXMLElement emits the URL's string form, and initializeFromElement rebuilds the child from
 * that same attribute through setURL.
 */
package ist.palcom.rascal.internalevent;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class StartReceiverRequest extends AbstractXMLRepresentable {

    /**
     * The no-argument form leaves slot 0 empty, so getURL returns null until setURL or
     * initializeFromElement fills it.
     */
    public StartReceiverRequest() {
        setChild(null, 0);
    }

    public StartReceiverRequest(URL url) {
        setChild(url, 0);
        if (url != null) {
            url.setParent(this);
        }
    }

    public String getTagName() {
        return "StartReceiverRequest";
    }

    public URL getURL() {
        return (URL)getChild(0);
    }

    public void setURL(URL node) {
        setChild(node, 0);
        if (node != null) {
            node.setParent(this);
        }
    }

    public URL getURLNoTransform() {
        return (URL)getChildNoTransform(0);
    }

    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
        serializer.startTag(null, getTagName());
        // With no URL the attribute is left out, and an empty element is written.
        if (getURL() != null) {
            serializer.attribute(null, "url", getURL().toString());
        }
        serializer.endTag(null, getTagName());
    }

    public void initializeFromElement(XmlPullParser parser) {
        setURL(new URL(parser.getAttributeValue(null, "url")));
    }
}
