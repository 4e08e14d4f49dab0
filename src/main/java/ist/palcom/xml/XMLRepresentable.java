package ist.palcom.xml;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Interface for objects that can be represented in xml.
 * @see XMLException
 */
public interface XMLRepresentable {

	/**
	 * Return representation in xml.
	 * @return byte array containing xml version of the given object
	 */
	public byte[] getXMLData();

	/**
	 * Returns the corresponding tag name.
	 *
	 * @return name of this xml element's tag
	 */
	public String getTagName();

	/**
	 * Writes an XML element to the given serializer.
	 * @param serializer
	 * @throws IOException
	 */
	public void writeXMLElement(KXmlSerializer serializer) throws IOException;

	/**
	 * Initializes object from tag attributes in the xml file
	 * @param parser the xml Parser
	 */
	public void initializeFromElement(XmlPullParser parser);

	/**
	 * Adds a new child
	 * @param newChild the new child
	 */
	public void addChildFromXMLElement(XMLRepresentable newChild);

}// XMLRepresentable
