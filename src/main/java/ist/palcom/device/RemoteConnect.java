/*
 * Connect request tagged RemoteConnect; FullXMLFactory builds it through the no-argument
 * constructor, which leaves the connection info null.
 */
package ist.palcom.device;

import ist.palcom.resource.descriptor.PRDConnection;

/**
 * A remote connect request.
 */
public class RemoteConnect extends Request {

	public RemoteConnect() {
		this(null);
	}

	public RemoteConnect(PRDConnection connectionInfo) {
		super(connectionInfo);
	}

	public String getTagName() {
		return "RemoteConnect";
	}
}
