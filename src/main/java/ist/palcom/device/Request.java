package ist.palcom.device;

import ist.palcom.resource.descriptor.AbstractXMLRepresentable;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A request sent to the remote connect manager of another device, which contains the
 * PRDConnection it is about. Subclasses give the tag.
 */
public abstract class Request extends AbstractXMLRepresentable {

	private PRDConnection connectionInfo;

	/**
	 * May be null until addChildFromXMLElement sets it; writing before then throws
	 * NullPointerException.
	 */
	protected Request(PRDConnection connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		// Opens and closes the same tag, so the element wraps exactly one PRDConnection.
		serializer.startTag(null, getTagName());
		connectionInfo.writeXMLElement(serializer);
		serializer.endTag(null, getTagName());
	}

	/**
	 * Has no attributes; its only content is the nested PRDConnection element.
	 */
	public void initializeFromElement(XmlPullParser parser) {
	}

	public void addChildFromXMLElement(XMLRepresentable child) {
		// The last child read wins; a child of any other type throws ClassCastException.
		connectionInfo = (PRDConnection) child;
	}

	public PRDConnection getConnectionInfo() {
		return connectionInfo;
	}
}
