package ist.palcom.device;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.IOAvailableEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;

/**
 *  Event channel threads wait for data on an <code>EventChannel</code>
 *  and forward it to the target threads.
 *  <p>
 *  These threads can be thought of as internal <code>read</code> threads,
 *  as they wait for data in channels and then forward them to user level
 *  threads.
 *  </p>
 *
 *  @see EventChannel
 *  @see PalcomThread
 */
public class EventChannelThread extends PalcomPriorityThread {

	private EventChannel channel;
	/**
	 * This value is passed to enableIOEvent on every loop iteration.
	 */
	private static final int TIMEOUT = 100;

	/**
	 *  Creates a thread which will be activated by the specified
	 *  channel.
	 *
	 *  @param channel <code>EventChannel</code> used on activation for
	 *          this thread.
	 */
	public EventChannelThread(EventChannel channel) {
		this.channel = channel;
	}

	/**
	 *  Main run method of the thread.
	 *  <br>
	 *  Loops waiting for events on its channel, forwarding these
	 *  to the correct targets, until the channel is closed.
	 */
	public void run() {
		// Closure is checked again on every iteration. This check is what ends the thread.
		while (channel.isClosed() == false) {
			//wait for the next available event on channel
			enableIOEvent(channel, TIMEOUT);
			// One event is forwarded per wake-up. Any remaining entries are taken on later
			// iterations.
			Event event = waitEvent();

			//verify if the executed action was a IO event
			if ((event instanceof IOAvailableEvent) &&
				(channel.isClosed() == false)) {
				//if so, check if channel is not closed
				EventChannel.EventAndTarget eventAndTarget =
					channel.getNextEventAndTarget();
				// The result can be null if the queue was empty or the channel closed between the
				// two checks.
				if (eventAndTarget != null) {
					//send the event to the target if a correct pair
					//was received
					eventAndTarget.target.putEvent(eventAndTarget.event);
				}
			}
		}
		// Reached only after the channel is closed.
		disableIOEvents();
	}
}
