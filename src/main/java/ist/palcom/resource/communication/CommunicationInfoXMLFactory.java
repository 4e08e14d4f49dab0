/*
 * Maps the element tag "C" to a new PRDConnection for the XML reader; any other tag name is
 * rejected with an XMLException that names it.
 */
package ist.palcom.resource.communication;

import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

public class CommunicationInfoXMLFactory extends XMLFactory {

    protected XMLRepresentable createFromTagName(String tagName)
            throws ist.palcom.xml.XMLException {
		if (tagName.equals("C")) {
            return new PRDConnection();
        }
        throw new XMLException("Element unsupported: " + tagName);
    }

}
