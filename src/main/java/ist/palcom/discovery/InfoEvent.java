package ist.palcom.discovery;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.xml.XMLRepresentable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * An event that carries a discovery information object: a device, a service list, a service
 * description, a connection. It is also the XML envelope in which discovery sends such an object
 * to other devices: the element "I" with the attribute "k" ("1" keep, "0" remove) around the object.
 */
public class InfoEvent extends Event implements XMLRepresentable {

	private PRDData info;
	private boolean keep;

	/**
	 * Used by the XML factory; the info is added as child.
	 */
	public InfoEvent() {
		// This is the parser's path: keep starts as true and info stays null until
		// addChildFromXMLElement sets it. info must be set before getXMLData or writeXMLElement is
		// called.
		this(null, true);
	}

	/**
	 * @param info the info object
	 * @param keep true if the info object should be kept, false if it is no longer valid
	 */
	public InfoEvent(PRDData info, boolean keep) {
		this.info = info;
		this.keep = keep;
	}

	public PRDData getInfo() {
		return info;
	}

	public boolean infoShouldBeKept() {
		return keep;
	}

	public String getTagName() {
		return "I";
	}

	public byte[] getXMLData() {
		try {
			ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(resultStream, null);
			writeXMLElement(serializer);
			serializer.endDocument();
			return resultStream.toByteArray();
		} catch (IOException e) {
			// The IOException becomes an unchecked exception, so callers of getXMLData need no
			// handler.
			throw new RuntimeException("getXMLData: " + e);
		}
	}

	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		// "1" means keep and "0" means remove, matching the rule that initializeFromElement reads.
		serializer.attribute(null, "k", keep ? "1" : "0");
		info.writeXMLElement(serializer);
		serializer.endTag(null, getTagName());
	}

	public void initializeFromElement(XmlPullParser parser) {
		// A missing attribute, or any value other than "0", means keep.
		keep = !"0".equals(parser.getAttributeValue(null, "k"));
	}

	public void addChildFromXMLElement(XMLRepresentable child) {
		// A later child replaces an earlier one, so only the last child is kept.
		info = (PRDData) child;
	}
}
