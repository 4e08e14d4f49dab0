/*
 * Disconnect request tagged RemoteDisconnect; FullXMLFactory creates it through the no-argument
 * constructor, which leaves the connection info null.
 */
package ist.palcom.device;

import ist.palcom.resource.descriptor.PRDConnection;

/**
 * A remote disconnect request.
 */
public class RemoteDisconnect extends Request {

	public RemoteDisconnect() {
		this(null);
	}

	public RemoteDisconnect(PRDConnection connectionInfo) {
		super(connectionInfo);
	}

	public String getTagName() {
		return "RemoteDisconnect";
	}
}
