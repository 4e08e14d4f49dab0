package ist.palcom.assemblies;

import ist.palcom.resource.descriptor.DeviceAddress;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.ServiceAddress;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads assembly scripts. Besides what {@link AssemblyXMLFactory} reads, a script gives the
 * descriptor's base version as a version attribute ("did;n"), each device's address as a urn
 * attribute of its DeviceDecl, and each single service as a urnSuffix that is appended to the
 * urn of the device it uses, e.g. "urn:palcom://dev" and "/service" give the LocalSID
 * "urn:palcom://dev/service".
 */
public class AssemblyParser extends AssemblyXMLFactory {

	/** The urn of each device declared so far, by its identifier. */
	private HashMap deviceURNs = new HashMap();

	/**
	 * Parses an assembly script or the XML of an assembly descriptor or version.
	 * @param xml the XML text
	 * @return the PRDAssemblyD or PRDAssemblyVer read
	 * @throws IllegalArgumentException if the text is not a readable assembly
	 */
	public static XMLRepresentable parseAssemblyXML(String xml) {
		try {
			// ISO-8859-1 is always present, so the UnsupportedEncodingException branch is not
			// reached in practice. Characters above 255 become '?'. Both kinds of failure reach
			// callers as IllegalArgumentException.
			byte[] data = xml.getBytes("ISO-8859-1");
			return new AssemblyParser().createFromXMLData(data, 0, data.length);
		} catch (XMLException e) {
			throw new IllegalArgumentException("parseAssemblyXML: " + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("parseAssemblyXML: " + e.getMessage());
		}
	}

	public XMLRepresentable createFromElement(XmlPullParser parser) throws XMLException {
		// The attributes can only be read while the parser is at the start tag.
		String version = parser.getAttributeValue(null, "version");
		String urn = parser.getAttributeValue(null, "urn");
		String urnSuffix = parser.getAttributeValue(null, "urnSuffix");
		// The element and its children are read here. Each attribute is then applied only to the
		// element type it belongs to, and ignored on others.
		XMLRepresentable rep = super.createFromElement(parser);
		if (rep instanceof PRDAssemblyD && version != null) {
			((PRDAssemblyD) rep).setBaseVersion(PRDAssemblyVer.parseVersionPart(version));
		} else if (rep instanceof DeviceDecl && urn != null) {
			DeviceDecl dd = (DeviceDecl) rep;
			dd.setDeviceAddress(new DeviceAddress(new DeviceID(urn)));
			// Services look up this urn by device identifier, so a device must come before the
			// services that use it. A later device with the same identifier replaces the urn.
			deviceURNs.put(dd.getNameID().getID(), urn);
		} else if (rep instanceof SingleServiceDecl && urnSuffix != null) {
			SingleServiceDecl sd = (SingleServiceDecl) rep;
			String deviceURN = (String) deviceURNs.get(sd.getDeviceUse().getIdentifier().getID());
			// A service of an undeclared device gets no address; getErrorList reports the device.
			if (deviceURN != null) {
				// The suffix is appended with nothing in between, so it must carry its own
				// separator, e.g. "/service".
				sd.setServiceAddress(new ServiceAddress(new ServiceInstanceID(new DeviceID(deviceURN), null, null),
						new Opt(), new Opt(new LocalSID(deviceURN + urnSuffix))));
			}
		}
		return rep;
	}

}
