package ist.palcom.device;

import ist.palcom.resource.function.FunctionInfoXMLFactory;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

/**
 * Extends the <code>FunctionInfoXMLFactory</code> class
 * to deal with palcom RemoteConnect and RemoteDisconnect requests.
 */
public class FullXMLFactory extends FunctionInfoXMLFactory {
	
	protected XMLRepresentable createFromTagName(String name) throws
		XMLException {
		// These names must match getTagName in RemoteConnect and RemoteDisconnect so that sent
		// requests parse back into the same types.
		if (name.equals("RemoteConnect")) {
			return new RemoteConnect();
		} else if (name.equals("RemoteDisconnect")) {
			return new RemoteDisconnect();
		} else{
			// All other tags fall through to function info parsing.
			return super.createFromTagName(name);
		}
	}
	
}
