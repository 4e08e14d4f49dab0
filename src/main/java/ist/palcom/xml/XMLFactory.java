package ist.palcom.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract base class for creating XMLRepresentables from their xml tag name.
 * Extend and implement {@link #createFromTagName(String)} to provide
 * concrete descendants depending on the tag name.
 *
 */
public abstract class XMLFactory {
	/** The default DTD name */
	public static String DTD = "palcom.dtd";

	/**
	 * Shared by all calls; setInput replaces its input, so one factory must not parse two
	 * documents at once.
	 */
	private XmlPullParser parser;

	/**
	 * Constructor.
	 */
	public XMLFactory(){
		parser = new KXmlParser();
	}

	/**
	 * Create an XMLRepresentable from a given byte array.
	 * @param xmlStream byte array containing valid xml data.
	 * @param offset offset into from which the data should be analyzed
	 * @param len length in bytes of the data to be parsed
	 * @return generated XMLRepresentable
	 * @throws XMLException <br>
	 * created from an <code>XmlPullParserException</code>
	 * if an xml parsing error occurred<br>
	 * created from <code>IOException</code>
	 * if an I/O error occurred
	 */
	public XMLRepresentable createFromXMLData(byte[] xmlStream, int offset, int len) throws XMLException {
		try {
			// Reads bytes offset to offset+len-1, so offset 4 and len 10 read bytes 4 to 13.
			InputStream inputStream = new ByteArrayInputStream(xmlStream, offset, len);
			try {
				// A null encoding lets the parser detect it.
				parser.setInput(inputStream, null);
			} catch (XmlPullParserException e) {
				throw new XMLException(e);
			}

			// Skips the prolog and whitespace to the root start tag that createFromElement
			// requires.
			parser.nextTag();
			return createFromElement(parser);
		} catch (XmlPullParserException e) {
			throw new XMLException(e);
		} catch (IOException e) {
			throw new XMLException(e);
		}

	}//createFromXMLData()

	/**
	 * Create an XMLRepresentable using the given parser.
	 * This method checks the current calling tag name and calls {@link #createFromTagName(String)}
	 * to create a corresponding XMLRepresentable object which is also initialized.
	 * Calls itself recursively to add any children in the parser.
	 * @param parser
	 * @return Generated XMLRepresentable
	 * @throws XMLException
	 */
	public XMLRepresentable createFromElement(XmlPullParser parser) throws XMLException {
		try {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				throw new XMLException("Must be at start tag of element when calling createFromElement.");
			}
			String tagName = parser.getName();
			XMLRepresentable newRepresentable = createFromTagName(tagName);
			newRepresentable.initializeFromElement(parser);

			// Lands on a child's start tag or this element's end tag, and other text makes nextTag
			// throw. Returns positioned on this end tag, which the caller's nextTag steps past.
			parser.nextTag();
			while (parser.getEventType() == XmlPullParser.START_TAG) {
				XMLRepresentable child = createFromElement(parser);
				newRepresentable.addChildFromXMLElement(child);
				parser.nextTag();
			}

			return newRepresentable;
		} catch (XmlPullParserException e) {
			throw new XMLException(e);
		} catch (IOException e) {
			throw new XMLException(e);
		}
	}//createFromElement


	/**
	 * Handle tag names and generate appropriate XMLRepresentables.
	 * @param tagName
	 * @return Generated XMLRepresentable
	 * @throws XMLException
	 */
	protected abstract XMLRepresentable createFromTagName(String tagName) throws XMLException;

}//XMLFactory
