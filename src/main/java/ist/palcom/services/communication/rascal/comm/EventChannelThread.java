package ist.palcom.services.communication.rascal.comm;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.IOAvailableEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;

/**
 *
 * Objects of this class wait IOAvailableEvents from an {@link EventChannel <code>EventChannel</code>} and 
 * forward other events to a <code>PalcomThread</code>. This allows normal Threads to
 * look like Palcom threads.   
 */
public class EventChannelThread extends PalcomPriorityThread {

	//  ***************************************************************************
	//  *                INSTANCE VARIABLES
	//  ***************************************************************************

	static final private int TIMEOUT = 10000;
	private EventChannel channel;
	
	//  ***************************************************************************
	//  *                CONSTRUCTORS
	//  ***************************************************************************
	/**
	 * Standard constructor.
	 * @param channel the channel to listen to events on. 
	 */
	public EventChannelThread(EventChannel channel) {
        // set the channel
		this.channel = channel;
	}

	//  ***************************************************************************
	//  *                OTHER METHODS
	//  ***************************************************************************

	/**
	 * Implements the <code>Thread</code> interface.
	 * 
	 */
	public void run() {
		// The IO event is re-enabled every round, and the closed flag is checked before each wait.
		while(!channel.isClosed()) {
			this.enableIOEvent(channel, TIMEOUT);
			Event event = waitEvent();
			
			// Only an IOAvailableEvent leads to delivery; any other event just starts the next
			// round.
			if (event instanceof IOAvailableEvent && !channel.isClosed()) {
				// Returns null if the channel closed after the check above or the queue is empty.
				EventChannel.EventAndTarget et = channel.getNextEventAndTarget();
				// Delivers at most one event per wakeup; the rest stay queued and dataAvailable
				// keeps signalling them.
				if (et != null)
					et.target.putEvent(et.event);
			}
		}
		
		// Reached only after the channel is closed.
		disableIOEvents();
	}
	
}
