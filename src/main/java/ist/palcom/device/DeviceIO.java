package ist.palcom.device;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;

import java.util.ArrayList;
import java.util.Iterator;

/** 
 * An event interface for use between a device and an application.
 */

public class DeviceIO implements IDeviceIO {

	/**
	 * Only one receiver is held at a time. Inbound events that arrive while this is null are
	 * dropped, not queued.
	 */
	private PalcomThread inEventReceiver;
	private ArrayList outEventListeners = new ArrayList();
	private EventChannel eventChannel;

	/**
	 * Forwarding runs on a separate scheduled thread, so putInEvent returns before the receiver
	 * sees the event.
	 */
	public DeviceIO(PalcomScheduler scheduler) {
		eventChannel = new EventChannel();
		EventChannelThread eventChannelThread =
			new EventChannelThread(eventChannel);
		scheduler.scheduleThread(eventChannelThread);
	}

	/**
	 * Once the channel is closed, the forwarding thread leaves its loop. Events still queued are
	 * discarded.
	 */
	public void close(){
		eventChannel.close();
	}

	/**
	 *  Queues an event for insertion into the inbound channel.
	 *  <p>
	 *  The event is stored until the <code>EventChannelThread</code>
	 *  forwards it to the receiving thread.
	 *  The event is dropped if no receiver is set.
	 *  </p>
	 *  @param e <code>Event</code> to insert in the channel.
	 *
	 */
	public void putInEvent(Event e) {
		if (inEventReceiver != null) {
			// The receiver is captured when the event is queued. Events already queued still go to
			// the old receiver after it is removed or replaced.
			eventChannel.safePutEvent(e, inEventReceiver);
		}
	}

	/**
	 *  Dispatches an event to out event listeners.
	 *
	 *  @param e <code>Event</code> to dispatch.
	 */
	public void putOutEvent(Event e) {
		// Notify listeners
		Iterator iter = outEventListeners.iterator();
		// Listeners are called synchronously on the caller's thread, in the order they were added.
		while (iter.hasNext()) {
			OutEventListener l = (OutEventListener) iter.next();
			l.outEventReceived(e);
		}
	}

	/**
	 *  Polling of inbound events is not supported.
	 *
	 *  @throws Error always
	 */
	public Event getInEvent() {
		throw new Error("DeviceIO.getInEvent: polling not implemented");
	}

	/**
	 *  Polling of inbound events is not supported.
	 *
	 *  @throws Error always
	 */
	public Event waitInEvent() {
		throw new Error("DeviceIO.waitInEvent: polling not implemented");
	}

	public void setInEventReceiver(PalcomThread inEventReceiver) {
		this.inEventReceiver = inEventReceiver;
	}

	public void removeInEventReceiver() {
		this.inEventReceiver = null;
	}
	
	public void addOutEventListener(OutEventListener l) {
		outEventListeners.add(l);
	}

	public void removeOutEventListener(OutEventListener l) {
		outEventListeners.remove(l);
	}

	/*
	 *  Polling of outbound events is not supported; always throws an Error.
	 */
	public Event getOutEvent() {
		throw new Error("DeviceIO.getOutEvent: polling not implemented");
	}

	/*
	 *  Polling of outbound events is not supported; always throws an Error.
	 */
	public Event waitOutEvent() {
		throw new Error("DeviceIO.waitOutEvent: polling not implemented");
	}
}
