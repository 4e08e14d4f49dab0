package ist.palcom.services;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.ServiceProxy;

/**
 * Tells a listener of a service that the proxy of a remote service it is connected to has been
 * added (the connection is usable) or removed (the connection has ended).
 */
public class ServiceProxyEvent extends Event {

	private ServiceProxy serviceProxy;
	private boolean added;

	public ServiceProxyEvent(ServiceProxy serviceProxy, boolean added) {
		this.serviceProxy = serviceProxy;
		this.added = added;
	}

	public ServiceProxy getServiceProxy() {
		return serviceProxy;
	}

	/**
	 * Returns true if the proxy was added, false if it was removed.
	 */
	public boolean isActive() {
		// Stays as given at construction; the event never changes after it is created.
		return added;
	}
}
