package ist.palcom.services.communication.rascal.comm;

import ist.palcom.base.Channel;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomThread;

import java.util.ArrayList;

/**
 * <code>EventChannels</code> cannot be used directly with {@link ist.palcom.palcomthreads.PalcomThread#enableIOEvent(ist.palcom.base.Channel, int) <code>enableIOEvent</code>}.
 * Use an {@link EventChannelThread <code>EventChannelThread</code>} instead. 
 */
public class EventChannel	extends Channel {

	//  ***************************************************************************
	//  *                INSTANCE VARIABLES
	//  ***************************************************************************
	private ArrayList eventsAndTargets = new ArrayList();
	/**
	 * Once set it is never cleared, so a closed channel stays closed.
	 */
	private boolean closed = false;

	//  ***************************************************************************
	//  *                METHODS
	//  ***************************************************************************
	/**
	 * Queues an event to be delivered to the given thread by an
	 * {@link EventChannelThread <code>EventChannelThread</code>} listening on this channel.
	 *   
	 * @param event the event to put in the Thread's queue.
	 * @param target the Thread to put the event in.
	 */
	public synchronized void safePutEvent(Event event, PalcomThread target) {
		// Events added after close are stored but never returned, since getNextEventAndTarget
		// checks closed first.
		eventsAndTargets.add(new EventAndTarget(event, target));
	}

	synchronized EventAndTarget getNextEventAndTarget() {
		if (closed || eventsAndTargets.isEmpty())
			return null;
		// Removing from the front keeps delivery in insertion order.
		return (EventAndTarget) eventsAndTargets.remove(0);
	}

	/** 
	 * Closes the channel. A thread with a register on this channel will exit
	 * the next time it is selected on this channel.
	 */
	public synchronized void close() {
		this.closed = true;
		// Pending events are dropped, not delivered.
		eventsAndTargets.clear();
	}

	synchronized boolean isClosed() {
		return this.closed;
	}

	/* (non-Javadoc)
	 * @see ist.palcom.base.Channel#dataAvailable()
	 */
	public synchronized boolean dataAvailable() {
		// Reports data when closed so a waiting thread wakes and sees the close.
		return !eventsAndTargets.isEmpty() || closed;
	}

	/**
	 * Pairs an event with the thread that should receive it.
	 */
	static class EventAndTarget {
		final Event event;
		final PalcomThread target;
		
		EventAndTarget(Event event, PalcomThread target) {
			this.event = event;
			this.target = target;
		}	
	}
	
}
