package ist.palcom.routing.util;

import ist.palcom.collections.LinkedList;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.AbstractRoutingManager2;
import ist.palcom.routing.RoutingManager;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;

/**
 * Base of the routing managers that run a routing protocol over one media manager. Messages of the
 * protocol (AbstractRoutingMessage) go to handleRoutingMessage; all other messages go to the
 * communication handler, as in BasicRoutingManager.
 */
public abstract class AbstractRoutingManager extends AbstractRoutingManager2 {

	protected PalcomScheduler scheduler;

	protected MediaManager manager;

	protected RoutingPubSubManager pubSubManager;

	protected URN deviceURN;

	private PalcomThread communicationHandlerThread; // notified of incoming messages

	private RoutingThread internalThread;

	/**
	 * Creates the routing manager and schedules the thread that starts the routing and handles
	 * the messages of the media manager. The device URN names this device to the media manager.
	 */
	public AbstractRoutingManager(PalcomScheduler scheduler, MediaManager manager,
			RoutingPubSubManager pubSubManager, URN deviceURN) {
		this.scheduler = scheduler;
		this.manager = manager;
		this.pubSubManager = pubSubManager;
		this.deviceURN = deviceURN;
		manager.setLocalDeviceID(deviceURN.getDevicePart());
		internalThread = new RoutingThread();
		manager.registerAsListener(internalThread);
		scheduler.scheduleThread(internalThread);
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
		if (communicationHandlerThread != null) {
			communicationHandlerThread.putEvent(new MessageEvent(message, manager));
		}
	}

	/**
	 * @see RoutingManager#stopReceiving(ist.palcom.palcomthreads.PalcomThread)
	 */
	public void stopReceiving(PalcomThread thread) {
		// Ignored.
	}

	/**
	 * @see RoutingManager#stopReceiving(ist.palcom.resource.descriptor.Selector)
	 */
	public void stopReceiving(Selector selector) {
		// Ignored.
	}

	/**
	 * Sends the message to a device that the media manager reaches directly.
	 * 
	 * @see RoutingManager#send(ist.palcom.mal.Message, java.lang.String)
	 */
	public boolean send(Message msg, String destinationDevice) {
		Message[] messages = new Message[] { msg };
		boolean worked = true;
		if (manager.getSendBufferSize() >= 0) {
			messages = getChoppedMessageHandler().chopMessage(manager.getSendBufferSize(), msg);
		}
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
		internalThread.terminate();
		manager.stop();
	}

	public void addErrorHandler(PalcomThread thread) {
		manager.addErrorHandler(thread);
	}

	public void setLocalDeviceCache(String cache) {
		manager.setLocalDeviceCache(cache);
	}

	public String getLocalDeviceCache() {
		return manager.getLocalDeviceCache();
	}

	public void setLocalDeviceID(String deviceID) {
		manager.setLocalDeviceID(deviceID);
	}

	public void setLocalStatusFlag(byte statusFlag) {
		manager.setLocalStatusFlag(statusFlag);
	}

	public void setLocalDiscoveryVersion(String localVersion) {
		manager.setLocalDiscoveryVersion(localVersion);
	}

	public void setDiscoverySelector(Selector selector) {
		manager.setDiscoverySelector(selector);
	}

	/**
	 * @see RoutingManager#sendBroadcast(ist.palcom.mal.Message)
	 */
	public void sendBroadcast(Message msg) {
		Message[] messages = new Message[] { msg };
		if (manager.getSendBufferSize() >= 0) {
			messages = getChoppedMessageHandler().chopMessage(manager.getSendBufferSize(), msg);
		}
		for (int i = 0; i < messages.length; i++) {
			manager.sendBroadcast(messages[i]);
		}
	}

	public void sendHeartAttack() {
		manager.sendHeartAttack();
	}

	/**
	 * @see RoutingManager#registerAsListener(ist.palcom.palcomthreads.PalcomThread)
	 */
	public void registerAsListener(PalcomThread thread) {
		communicationHandlerThread = thread;
	}

	public void registerForHeartBeats(PalcomThread thread) {
		manager.registerForHeartBeats(thread);
	}

	public void sendHeartBeat(boolean isHeartBeatAck) {
		manager.sendHeartBeat(isHeartBeatAck, new LinkedList());
	}

	public void unregisterDevice(String deviceID) {
		super.unregisterDevice(deviceID);
		manager.unRegisterDevice(deviceID);
	}

	/**
	 * Starts the routing, then rebuilds chopped messages from the media manager and sorts them
	 * into routing messages and messages for the communication handler.
	 */
	private class RoutingThread extends PalcomPriorityThread {

		public void run() {
			startRouting();
			while (true) {
				Message msg = ((MessageEvent) waitEvent()).getMessage();
				msg = getChoppedMessageHandler().rebuildChopped(msg);
				if (msg != null) {
					AbstractRoutingMessage routingMessage = AbstractRoutingMessage.getRoutingMessage(msg);
					if (routingMessage == null) {
						deliver(msg);
					} else {
						routingMessage.setSenderDeviceID(msg.getSenderDeviceID());
						routingMessage.setSenderURL(msg.getSenderURL());
						handleRoutingMessage(routingMessage);
					}
				}
			}
		}
	}
}
