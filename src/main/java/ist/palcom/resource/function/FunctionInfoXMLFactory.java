/*
 * Maps short XML tag names to new, empty descriptor objects, so a parser can create the right type
 * for each element it reads. Tags not matched here are passed to the parent communication-info
 * factory.
 */
package ist.palcom.resource.function;

import ist.palcom.resource.communication.CommunicationInfoXMLFactory;
import ist.palcom.resource.descriptor.AssemblyID;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.GroupInfo;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDSubList;
import ist.palcom.resource.descriptor.ParamInfo;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.VersionPart;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

/**
 * A XMLFactory for creating Functional Info objects and Communication Info
 * classes. Implements the Factory Pattern.
 */
public class FunctionInfoXMLFactory extends CommunicationInfoXMLFactory {

	/**
	 * @param tagName the tag for creation
	 * @return the new object
	 * @throws XMLException thrown if error occurs while creating object
	 * @see ist.palcom.resource.communication.CommunicationInfoXMLFactory#createFromTagName(java.lang.String)
	 */
	@Override
	protected XMLRepresentable createFromTagName(String tagName)
			throws XMLException {
		// Matching is exact and case-sensitive, and a null tagName throws NullPointerException
		// because equals is called on it. Each branch returns a new instance, so no object is
		// shared between elements.
		if (tagName.equals("D")) {
			return new PRDDevice();
		} else if (tagName.equals("S")) {
			return new PRDService();
		} else if (tagName.equals("SL")) {
			return new PRDServiceList();
		} else if (tagName.equals("SubL")) {
			return new PRDSubList();
		} else if (tagName.equals("SIID")) {
			return new ServiceInstanceID();
		} else if (tagName.equals("SID")) {
			return new ServiceID();
		} else if(tagName.equals("LocalSID")) {
			return new LocalSID();
		} else if (tagName.equals("DID")) {
			return new DeviceID();
		} else if (tagName.equals("VP")) {
			return new VersionPart();
		} else if (tagName.equals("CL")) {
			return new PRDConnectionList();
		} else if (tagName.equals("SD")) {
			return new PRDServiceFMDescription();
		} else if (tagName.equals("GI")) {
			return new GroupInfo();
		} else if (tagName.equals("CmdI")) {
			return new CommandInfo();
		} else if (tagName.equals("PI")) {
			return new ParamInfo();
		} else if (tagName.equals("AID")) {
			return new AssemblyID();
		}
		// Any tag not listed above, for example "X", is resolved by CommunicationInfoXMLFactory. A
		// tag handled here takes priority over a tag of the same name in the parent, because it is
		// checked first.
		return super.createFromTagName(tagName);
	}

}
