package ist.palcom.device;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomThread;

/**
 * DeviceIO implements only putInEvent and putOutEvent. Its polling methods always throw Error, so
 * callers must use a receiver or listeners.
 */
public interface IDeviceIO{

	/**
	 * Queues an event for insertion into the inbound channel.
	 * <p>
	 * The event is stored until the <code>EventChannelThread</code>
	 * identifies and
	 * forwards it to the receiving thread.
	 * This mechanism guarantees that events are read from the channel in the
	 * same order they are written, avoiding synchronization problems.
	 * This algorithm is deterministic and fair, supposing the <code>EventChannelThread</code>
	 * algorithm to be also deterministic and fair.
	 * </p>
	 * @param e <code>Event</code> to insert in the channel.
	 *
	 */
	public void putInEvent(Event e);
	
	/**
	 * Dispatches an event to out event listeners.
	 *
	 * @param e <code>Event</code> to dispatch.
	 */
	public void putOutEvent(Event e);

	/**
	 * Retrieves the oldest <code>Event</code> in the inbound channel queue,
	 * immediately returning <code>null</code> if it is empty (non-blocking
	 * call).
	 *
	 * @return oldest queued <code>Event</code> or <code>null</code> if none.
	 */
	public Event getInEvent();

	/**
	 * Retrieves the oldest <code>Event</code> in the inbound channel queue,
	 * blocking if it is empty (blocking call).
	 *
	 * @return oldest queued <code>Event</code>.
	 */
	public Event waitInEvent();
	
	/**
	 * Retrieves the oldest <code>Event</code> in the outbound channel queue,
	 * immediately returning <code>null</code> if it is empty (non-blocking
	 * call).
	 *
	 * @return  oldest queued <code>Event</code> or <code>null</code> if none.
	 */
	public Event getOutEvent();

	/**
	 * Retrieves the oldest <code>Event</code> in the out event queue,
	 * blocking if it is empty (blocking call).
	 *
	 * @return oldest queued <code>Event</code>.
	 */
	public Event waitOutEvent();

	/**
	 * Adds a <code>PalcomThread</code> to this interface.
	 * 
	 * @param t	a not null <code>PalcomThread</code>
	 * @see Event
	 */
	public void setInEventReceiver(PalcomThread t);
	
	/**
	 * Removes the <code>PalcomThread</code> of this interface.
	 * 
	 * @see Event
	 */
	public void removeInEventReceiver();

	/**
	 * Listeners receive every event passed to putOutEvent.
	 */
	public void addOutEventListener(OutEventListener l);
	
	public void removeOutEventListener(OutEventListener l);
	
	/**
	 * After close, no more inbound events are forwarded.
	 */
	public void close();
}
