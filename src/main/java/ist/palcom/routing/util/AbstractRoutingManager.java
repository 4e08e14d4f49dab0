package ist.palcom.routing.util;

import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.BasicRoutingManager;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;

/**
 * Base of the routing managers that run a routing protocol over one media manager. It sends and
 * receives as BasicRoutingManager does; of the messages received, those of the protocol
 * (AbstractRoutingMessage) go to handleRoutingMessage and all others to the communication handler.
 */
public abstract class AbstractRoutingManager extends BasicRoutingManager {

	protected PalcomScheduler scheduler;

	protected MediaManager manager;

	protected URN deviceURN;

	private PalcomThread communicationHandlerThread; // notified of incoming messages

	private RoutingThread routingThread;

	/**
	 * Creates the routing manager and schedules the thread that starts the routing and sorts the
	 * received messages. The device URN names this device to the media manager.
	 */
	public AbstractRoutingManager(PalcomScheduler scheduler, MediaManager manager,
			RoutingPubSubManager pubSubManager, URN deviceURN) {
		// Order matters. The device ID is set on the media manager before the routing thread can
		// start sending.
		super(manager, scheduler);
		this.scheduler = scheduler;
		this.manager = manager;
		this.deviceURN = deviceURN;
		manager.setLocalDeviceID(deviceURN.getDevicePart());
		routingThread = new RoutingThread();
		scheduler.scheduleThread(routingThread);
		// super is needed here because this class overrides registerAsListener to store the
		// communication handler. The routing thread then receives every message, and only it calls
		// deliver.
		super.registerAsListener(routingThread);
	}

	/**
	 * Handles a message of the routing protocol.
	 */
	protected abstract void handleRoutingMessage(AbstractRoutingMessage message);

	/**
	 * Starts the routing protocol; called once, from the routing manager's own thread.
	 */
	protected abstract void startRouting();

	/**
	 * Hands a received message to the communication handler.
	 */
	protected void deliver(Message message) {
		// Messages received before a handler is registered are dropped.
		if (communicationHandlerThread != null) {
			communicationHandlerThread.putEvent(new MessageEvent(message, manager));
		}
	}

	/**
	 * @see ist.palcom.routing.RoutingManager#registerAsListener(ist.palcom.palcomthreads.PalcomThread)
	 */
	public void registerAsListener(PalcomThread thread) {
		// There is only one handler. A later call replaces the earlier one.
		communicationHandlerThread = thread;
	}

	public void stop() {
		routingThread.terminate();
		super.stop();
	}

	/**
	 * Starts the routing, then sorts the messages received into routing messages and messages
	 * for the communication handler.
	 */
	private class RoutingThread extends PalcomPriorityThread {

		public void run() {
			// Runs on this thread before the first message is taken, so messages received
			// meanwhile wait in the queue.
			startRouting();
			while (true) {
				Message msg = ((MessageEvent) waitEvent()).getMessage();
				AbstractRoutingMessage routingMessage = AbstractRoutingMessage.getRoutingMessage(msg);
				if (routingMessage == null) {
					deliver(msg);
				} else {
					// The wrapper's sender is that of the carrying message. DSDV uses this sender
					// ID as the next hop when it merges an update.
					routingMessage.setSenderDeviceID(msg.getSenderDeviceID());
					routingMessage.setSenderURL(msg.getSenderURL());
					handleRoutingMessage(routingMessage);
				}
			}
		}
	}
}
