package ist.palcom.discovery;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Selector;

/**
 * Carries the selector on which the service with the given <code>LocalSID</code> accepts
 * connections.
 */
public class SelectorEvent extends Event {

	private LocalSID localSID;
	private Selector selector;

	/**
	 * Pairs a service's LocalSID with the selector it accepts connections on. Neither value is
	 * checked for null.
	 */
	public SelectorEvent(LocalSID localSID, Selector selector) {
		this.localSID = localSID;
		this.selector = selector;
	}

	public LocalSID getLocalSID() {
		return localSID;
	}

	public Selector getSelector() {
		return selector;
	}
}
