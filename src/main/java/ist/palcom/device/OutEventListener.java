/*
 * Callback that DeviceIO.putOutEvent invokes for each outbound event.
 */
package ist.palcom.device;

import ist.palcom.palcomthreads.Event;

public interface OutEventListener{
	void outEventReceived(Event e);
}
