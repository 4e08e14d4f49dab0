package ist.palcom.device;

import ist.palcom.base.Channel;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomThread;

import java.util.ArrayList;

/**
 *  An event channel is an active channel used by devices to relay incoming
 *  events to the device's internal threads.
 *  <p>
 *  A separate thread, <code>EventChannelThread</code>,
 *  listens for data on the channel and forwards that data to the
 *  registered target threads, in the same order it was written.
 *  </p>
 *  @see EventChannelThread
 */

public class EventChannel extends Channel {

	/**
	 * This is a FIFO queue: entries are appended at the end and taken from index 0, so forwarding
	 * keeps write order.
	 */
	private ArrayList eventsAndTargets;
	private boolean closed;

	public EventChannel() {
		this.eventsAndTargets = new ArrayList();
		this.closed = false;
	}

	/**
	 *  Adds an event to the channel.
	 *  <p>
	 *  The event is queued together with its target and later forwarded
	 *  by the <code>EventChannelThread</code>.
	 *  </p>
	 *
	 *  @param event Event to be added
	 *  @param target Target to whom the event should be fowarded.
	 */
	public synchronized void safePutEvent(Event event, PalcomThread target) {
		eventsAndTargets.add(new EventAndTarget(event, target));
	}

	/**
	 *  Retrieves an event/target couple from the internal notification
	 *  queue.
	 *  <p>
	 *  This method returns <code>null</code>
	 *  if the channel is closed or if it is empty.
	 *  </p>
	 *  <p>
	 *  If an entry was returned, then it is removed from the channel queue.
	 *  </p>
	 *
	 *  @return an event/target couple to be forwarded or
	 *          <code>null</code> if none to forward.
	 */
	synchronized EventAndTarget getNextEventAndTarget() {
		// A closed channel yields nothing even if entries remain, although close also clears them.
		if (closed || eventsAndTargets.isEmpty()) {
			return null;
		} else {
			return (EventAndTarget)eventsAndTargets.remove(0);
		}
	}

	/**
	 *  Marks a channel as closed and discards queued events.
	 */
	public synchronized void close() {
		closed = true;
		// Discarded events are never delivered to their targets.
		eventsAndTargets.clear();
	}

	/**
	 *  Indicates if a channel is closed.
	 */
	synchronized boolean isClosed() {
		return closed;
	}

	/**
	 *  Indicates if there is data to be received on the channel.
	 *  <p>
	 *  This method will also return <code>true</code> if the channel is closed,
	 *  so that the <code>EventChannelThread</code> thread is notified
	 *  to exit.
	 *  </p>
	 *
	 *	@return <code>true</code>
	 *          iff there is available data or the channel is closed.
	 */
	public synchronized boolean dataAvailable() {
		// This reports true on close so that a thread waiting for data wakes up and sees the
		// channel is closed.
		return (eventsAndTargets.isEmpty() == false) || (closed);
	}

	/**
	 *  This auxiliary class maintains an event and a target together
	 *  as reference.
	 */
	static class EventAndTarget {
		final Event event;
		final PalcomThread target;

		/**
		 * The target is bound when the event is queued, not when it is forwarded.
		 */
		EventAndTarget(Event event, PalcomThread target) {
			this.event = event;
			this.target = target;
		}
	}
}
