package ist.palcom.routing;

import ist.palcom.collections.LinkedList;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;

/**
 * The class that handles all routing of messages to the different mediamanagers
 */
public class BasicRoutingManager extends AbstractRoutingManager2 {

	private MediaManager manager;

	private MessageThread internalThread;

	private PalcomThread communicationHandlerThread; // The device manager that should
													 // be notified of an incoming message

	private ChoppedMessageHandler choppedMessageHandler;

	/**
	 * Create a new routing manager instance
	 * 
	 * @param manager the media manager
	 * @param scheduler the scheduler
	 */
	public BasicRoutingManager(MediaManager manager, PalcomScheduler scheduler) {
		this.manager = manager;
		// Outgoing chops are numbered by this handler. Incoming parts still go to the base class
		// handler, which is the one cleared by stop() and unregisterDevice().
		choppedMessageHandler = new ChoppedMessageHandler();
		internalThread = new MessageThread();
		// The thread runs from construction on. Messages must not reach it before
		// registerAsListener sets the forwarding target.
		scheduler.scheduleThread(internalThread);
	}

	/**
	 * Receive registration is not handled here. These methods do nothing and return null.
	 */
	public void stopReceiving(URL path, PalcomThread thread) {
		// Ignored.
	}

	public URL startReceiving(URL path, PalcomThread thread) {
		// Ignored.
		return null;
	}

	/**
	 * @see RoutingManager#stopReceiving(ist.palcom.palcomthreads.PalcomThread)
	 */
	public void stopReceiving(PalcomThread thread) {
		// Ignored.
	}

	public URL startReceiving(PalcomThread thread) {
		// Ignored.
		return null;
	}

	public Selector startReceiving2(PalcomThread thread) {
		// Ignored.
    	return null;
	}

	/**
	 * @see RoutingManager#stopReceiving(ist.palcom.resource.descriptor.Selector)
	 */
	public void stopReceiving(Selector selector) {
		// Ignored.
	}

	public void stopReceiving(URL path) {
		// Ignored.
	}

	/**
	 * @see ist.palcom.routing.RoutingManager#send(ist.palcom.mal.Message, ist.palcom.resource.descriptor.URN, ist.palcom.resource.descriptor.Selector, ist.palcom.resource.descriptor.URN, ist.palcom.resource.descriptor.Selector)
	 */
	public boolean send(Message message, URN senderURNpath, Selector senderSelector, URN receiverURNpath, Selector receiverSelector) {
		// Only the device part of the receiver URN is used. Sender URN and both selectors are not
		// passed on, and a null receiver URN throws.
		return send(message, receiverURNpath.getDeviceURN().toString());
	}

	/**
	 * @see RoutingManager#send(ist.palcom.mal.Message, java.lang.String)
	 */
	public boolean send(Message msg, String destinationDevice) {
		Message[] messages = new Message[] { msg };
		// Determine if the message needs to be chopped
		boolean worked = true;
		// A negative buffer size disables chopping. Zero or more sends the message through
		// chopMessage.
		if (manager.getSendBufferSize() >= 0) {
			messages = choppedMessageHandler.chopMessage(manager.getSendBufferSize(), msg);
		}
		// Every part is tried even after a failure; the result is false if any part fails. An
		// empty array sends nothing.
		for (int i = 0; i < messages.length; i++) {
			if (!manager.send(messages[i], destinationDevice)) {
				worked = false;
			}
		}

		return worked;
	}

	/**
	 * @see RoutingManager#stop()
	 */
	public void stop() {
		super.stop();
		// Local chop state is cleared before the media manager stops.
		manager.stop();
	}

	/**
	 * @see RoutingManager#addErrorHandler(ist.palcom.palcomthreads.PalcomThread)
	 */
	public void addErrorHandler(PalcomThread thread) {
		manager.addErrorHandler(thread);
	}

	/**
	 * @see RoutingManager#setLocalDeviceCache(java.lang.String)
	 */
	public void setLocalDeviceCache(String cache) {
		manager.setLocalDeviceCache(cache);
	}

	/**
	 * @see RoutingManager#getLocalDeviceCache()
	 */
	public String getLocalDeviceCache() {
		return manager.getLocalDeviceCache();
	}

	/**
	 * @see RoutingManager#setLocalDeviceID(java.lang.String)
	 */
	public void setLocalDeviceID(String deviceID) {
		manager.setLocalDeviceID(deviceID);
	}

	/**
	 * @see RoutingManager#setLocalStatusFlag(byte)
	 */
	public void setLocalStatusFlag(byte statusFlag) {
		manager.setLocalStatusFlag(statusFlag);
	}

	/**
	 * @see RoutingManager#setLocalDiscoveryVersion(java.lang.String)
	 */
	public void setLocalDiscoveryVersion(String localVersion) {
		manager.setLocalDiscoveryVersion(localVersion);
	}

	/**
	 * @see RoutingManager#setDiscoverySelector(ist.palcom.resource.descriptor.Selector)
	 */
	public void setDiscoverySelector(Selector selector) {
		manager.setDiscoverySelector(selector);
	}

	/**
	 * @see RoutingManager#sendBroadcast(ist.palcom.mal.Message)
	 */
	public void sendBroadcast(Message msg) {
		Message[] messages = new Message[] { msg };
		// Determine if the message needs to be chopped
		if (manager.getSendBufferSize() >= 0) {
			messages = choppedMessageHandler.chopMessage(manager.getSendBufferSize(), msg);
		}
		for (int i = 0; i < messages.length; i++) {
			manager.sendBroadcast(messages[i]);
		}
	}

	/**
	 * @see RoutingManager#sendHeartAttack()
	 */
	public void sendHeartAttack() {
		manager.sendHeartAttack();
	}

	/**
	 * @see RoutingManager#registerAsListener(ist.palcom.palcomthreads.PalcomThread)
	 */
	public void registerAsListener(PalcomThread thread) {
		communicationHandlerThread = thread;
		// The media manager delivers to the internal thread, which reassembles chopped messages
		// and forwards them to the given thread.
		manager.registerAsListener(internalThread);
	}

	/**
	 * @see RoutingManager#registerForHeartBeats(ist.palcom.palcomthreads.PalcomThread)
	 */
	public void registerForHeartBeats(PalcomThread thread) {
		manager.registerForHeartBeats(thread);
	}

	/**
	 * @see RoutingManager#sendHeartBeat(boolean)
	 */
	public void sendHeartBeat(boolean isHeartBeatAck) {
		manager.sendHeartBeat(isHeartBeatAck, new LinkedList());
	}

	/**
	 * @see ist.palcom.routing.AbstractRoutingManager2#unregisterDevice(java.lang.String)
	 */
	public void unregisterDevice(String deviceID) {
		// Partial incoming messages from the device are dropped before the media manager forgets
		// it.
		super.unregisterDevice(deviceID);
		manager.unRegisterDevice(deviceID);
	}

	/**
	 * Thread that handles messages from MediaManager. Rebuilds chopped
	 * messages and forward a MessageEvent event to the communicationhandler.
	 * <p>
	 */
	private class MessageThread extends PalcomPriorityThread {

		private Event event = null;

		/**
		 * Create a new Message Thread
		 */
		public MessageThread() {
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			while (true) {
				event = waitEvent();
				// Every event arriving here must be a MessageEvent; any other type throws and ends
				// this loop.
				Message msg = ((MessageEvent) event).getMessage();
				msg = choppedMessageHandler.rebuildChopped(msg);

				// If message fully received, forward to device manager
				if (msg != null) {
					// The rebuilt message is wrapped in a new event that keeps the original
					// source.
					event = new MessageEvent(msg, ((MessageEvent) event).getSource());
					communicationHandlerThread.putEvent(event);
				}
			}
		}
	}
}
