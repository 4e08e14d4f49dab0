package ist.palcom.device;

import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDService;

import java.io.IOException;

/**
 * A service of a device, as the device context and the remote connect manager see it. Services
 * are nodes of the device's hgraph.
 */
public interface Service extends IHgraphNode {

	/**
	 * Returns the <code>PRDService</code> information of this service.
	 */
	public PRDService getServiceInfo();

	/**
	 * Connects this service, as customer, to the provider service with the given <code>LocalSID</code>.
	 */
	public void connectTo(LocalSID localServiceID);

	/**
	 * Ends the connection of this service to the provider service with the given <code>LocalSID</code>.
	 */
	public void disconnectFrom(LocalSID serviceLocalSID) throws IOException;
}
