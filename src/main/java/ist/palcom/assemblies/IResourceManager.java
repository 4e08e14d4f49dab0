package ist.palcom.assemblies;

import ist.palcom.resource.descriptor.LocalSID;

/**
 * What an assembly needs from its device to bind the services it declares: finding them on the
 * network and connecting them.
 */
public interface IResourceManager {

	/**
	 * Returns the <code>LocalSID</code> of the discovered service that a declared one names, or null
	 * while no such service is known.
	 */
	public LocalSID lookupService(LocalSID declared);

	/**
	 * Connects the customer to the provider once both are known; a customer on this device
	 * connects itself, others are asked by a remote connect.
	 */
	public void requestConnection(LocalSID provider, LocalSID customer);

	/**
	 * Ends a connection requested by <code>requestConnection</code>.
	 */
	public void requestDisconnection(LocalSID provider, LocalSID customer);
}
