/*
 * Maps the short tag names of discovery messages to new, empty objects that the inherited XML
 * parsing then fills in from the element. Tags not matched here are passed on to the function-info
 * factory, so discovery messages and function messages can be decoded by one factory.
 */
package ist.palcom.discovery;

import ist.palcom.resource.descriptor.LocalServiceIDReply;
import ist.palcom.resource.descriptor.LocalServiceIDRequest;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionReply;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.SelectorReply;
import ist.palcom.resource.descriptor.SelectorRequest;
import ist.palcom.resource.descriptor.ServiceStatusReply;
import ist.palcom.resource.descriptor.ServiceStatusRequest;
import ist.palcom.resource.function.FunctionInfoXMLFactory;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

/**
 * Extends the <code>FunctionInfoXMLFactory</code> with the discovery messages: the InfoEvent
 * envelope, the requests and their replies.
 */
public class DiscoveryInfoXMLFactory extends FunctionInfoXMLFactory {

	/**
	 * The tags are compared exactly and case-sensitively, so "SelQ" matches but "selq" does not;
	 * each request tag ending in Q pairs with a reply tag ending in A.
	 */
	protected XMLRepresentable createFromTagName(String tagName) throws XMLException {
		// The "I" envelope is created with a null info and keep set to true; its payload arrives
		// later through addChildFromXMLElement.
		if (tagName.equals("I")) {
			return new InfoEvent();
		} else if (tagName.equals("DQ")) {
			return new PRDDeviceRequest();
		} else if (tagName.equals("DA")) {
			return new PRDDeviceReply();
		} else if (tagName.equals("SDQ")) {
			return new PRDServiceFMDescriptionRequest();
		} else if (tagName.equals("SDA")) {
			return new PRDServiceFMDescriptionReply();
		} else if (tagName.equals("SSQ")) {
			return new ServiceStatusRequest();
		} else if (tagName.equals("SSA")) {
			return new ServiceStatusReply();
		} else if (tagName.equals("SelQ")) {
			return new SelectorRequest();
		} else if (tagName.equals("SelA")) {
			return new SelectorReply();
		} else if (tagName.equals("LSIQ")) {
			return new LocalServiceIDRequest();
		} else if (tagName.equals("LSIA")) {
			return new LocalServiceIDReply();
		}
		// The superclass decides what happens with tags that neither factory recognises.
		return super.createFromTagName(tagName);
	}
}
