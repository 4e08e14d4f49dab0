package ist.palcom.services.tilessimulator.communication;

import ist.palcom.device.IDeviceIO;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.CommunicationThread;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageArrayWithURLEvent;
import ist.palcom.mal.StopEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.services.tilessimulator.gui.Pool;
import ist.palcom.services.tilessimulator.services.ConnectivityUpdateEvent;
import ist.palcom.services.tilessimulator.services.OneTouchEvent;
import ist.palcom.services.tilessimulator.services.TouchService;

import java.util.ArrayList;

/**
 * The media manager of a simulated tile, whose medium is the infrared between tiles lying side by
 * side in the Pool. A tile has an IR port on each side (0 top, 1 right, 2 bottom, 3 left); what goes
 * out of a port is put on the device IO of the tile the Pool links to it. A tile heard on a port
 * gets the URL "palcom:ir://&lt;its interface ID&gt;:&lt;port&gt;", and the group address is every
 * port at once.
 * <p>
 * Every BEACON_PERIOD ms each port sends an empty frame. A port that hears a new interface, or that
 * has not heard its neighbour for three periods, is reported to the connectivity listeners as a
 * ConnectivityUpdateEvent (the interface ID is empty when the neighbour is gone).
 * <p>
 * The manager receives the events of the tile's device IO: frames from the neighbours, and the
 * OneTouchEvent, on which the touch service sends touch. With a gateway attached the tile also
 * sends and hears on UDP.
 */
public class IRMediaManager extends AbstractMediaManager {

	/**
	 * Read once when the receiver starts, to set the beacon period, but on every period for the
	 * timeout. Changing it later desynchronises the two.
	 */
	public static int BEACON_PERIOD = 200;

	private static final int PORTS = 4;

	private static final URL ALL_PORTS = new URL("palcom:ir://all");

	private String interfaceID;

	private IRSender sender = new IRSender();

	private IRReceiver receiver = new IRReceiver();

	private ArrayList connectivityListeners = new ArrayList();

	private TouchService touchService;

	/**
	 * The interface heard on each port, null when none
	 */
	private String[] neighbours = new String[PORTS];

	/**
	 * Time of the last frame on each port, as given by ist.palcom.base.System time.
	 */
	private int[] lastHeard = new int[PORTS];

	private ArrayList listeners = new ArrayList();

	private ArrayList heartBeatListeners = new ArrayList();

	private UDPMediaManager gateway;

	public IRMediaManager(PalcomScheduler scheduler, String interfaceID, IDeviceIO deviceIO) {
		super(scheduler, null);
		this.interfaceID = interfaceID;
		// Every frame from the neighbours and every touch from the Pool arrives at the receiver.
		deviceIO.setInEventReceiver(receiver);
		scheduler.scheduleThread(sender);
		scheduler.scheduleThread(receiver);
	}

	public String getInterfaceID() {
		return interfaceID;
	}

	public void addConnectivityListener(PalcomThread thread) {
		connectivityListeners.add(thread);
	}

	public void setTouchService(TouchService touchService) {
		this.touchService = touchService;
	}

	/**
	 * From now on the tile also sends and hears on UDP, with the same listeners.
	 */
	public void attachGateway() {
		gateway = new UDPMediaManager(scheduler);
		gateway.setLocalDeviceID(getLocalDeviceID());
		// Replays the listeners registered so far, because the gateway is created after they were.
		for (int i = 0; i < listeners.size(); i++) {
			gateway.registerAsListener((PalcomThread) listeners.get(i));
		}
		for (int i = 0; i < heartBeatListeners.size(); i++) {
			gateway.registerForHeartBeats((PalcomThread) heartBeatListeners.get(i));
		}
	}

	public void detachGateway() {
		// Requires an attached gateway; stop checks that before calling.
		gateway.stop();
		gateway = null;
	}

	public void registerAsListener(PalcomThread thread) {
		super.registerAsListener(thread);
		listeners.add(thread);
	}

	public void registerForHeartBeats(PalcomThread thread) {
		super.registerForHeartBeats(thread);
		heartBeatListeners.add(thread);
	}

	public boolean send(Message message, String receiverDeviceID) {
		// The gateway is tried only when the IR send returns false.
		return super.send(message, receiverDeviceID) || gateway != null && gateway.send(message, receiverDeviceID);
	}

	/**
	 * Heartbeats and heart attacks go this way too.
	 */
	public void sendBroadcast(Message message) {
		super.sendBroadcast(message);
		if (gateway != null) {
			gateway.sendBroadcast(message);
		}
	}

	public void stop() {
		if (gateway != null) {
			detachGateway();
		}
		sender.terminate();
		receiver.terminate();
		super.stop();
	}

	/**
	 * Both directions use the sender thread; incoming frames come through the receiver, fed by the
	 * device IO.
	 */
	protected CommunicationThread getReceivingThread(URL url) {
		return sender;
	}

	protected CommunicationThread getSendingThread(URL url) {
		return sender;
	}

	/**
	 * The IR medium has no address of its own: a tile is known by the port it is heard on.
	 */
	public URL getDefaultUnicastURL() {
		return null;
	}

	public URL[] getDefaultGroupAddresses() {
		return new URL[] { ALL_PORTS };
	}

	/**
	 * -1: a frame of any length goes in one piece.
	 */
	public int getSendBufferSize() {
		return -1;
	}

	public void suggestSendBufferSize(int size) {
	}

	/**
	 * Puts the frame on the device IO of the tile linked to the port, if any, with the URL under
	 * which that tile hears this one.
	 */
	private void transmit(byte[] frame, int port) {
		// getLink gives null when no tile lies on that side, and the frame is dropped.
		IDeviceIO neighbour = Pool.getInstance().getLink(interfaceID, port);
		if (neighbour != null) {
			// The sender's ID with the port of the receiving tile that faces back, as
			// Pool.reverseDir gives it, so a reply goes out of the right port.
			neighbour.putInEvent(new MessageArrayWithURLEvent(frame, new URL("palcom:ir://" + interfaceID + ":"
					+ Pool.reverseDir(port))));
		}
	}

	private void reportConnectivity(int port, String neighbour) {
		neighbours[port] = neighbour;
		// Listeners get "" rather than null when the neighbour is gone.
		ConnectivityUpdateEvent event = new ConnectivityUpdateEvent(port, neighbour == null ? "" : neighbour);
		Pool.debug(interfaceID + ": " + event);
		for (int i = 0; i < connectivityListeners.size(); i++) {
			((PalcomThread) connectivityListeners.get(i)).putEvent(event);
		}
	}

	/**
	 * Sends the frames put to it out of the port of their URL, or out of every port.
	 */
	private class IRSender extends CommunicationThread {
		public void run() {
			while (true) {
				Event event = waitEvent();
				if (event instanceof MessageArrayWithURLEvent) {
					MessageArrayWithURLEvent frame = (MessageArrayWithURLEvent) event;
					// A port of -1, for instance for a URL that names no port, sends the frame out
					// of every port.
					int port = getPort(frame.getDeviceURL());
					for (int i = 0; i < PORTS; i++) {
						if (port == -1 || port == i) {
							transmit(frame.getMessageArray(), i);
						}
					}
				} else if (event instanceof StopEvent) {
					terminate();
				}
			}
		}

		protected void tearDown() {
		}
	}

	/**
	 * Receives the events of the tile's device IO and sends the beacons.
	 */
	private class IRReceiver extends PalcomPriorityThread {
		public void run() {
			enablePeriodicEvents(BEACON_PERIOD);
			while (true) {
				Event event = waitEvent();
				int now = ist.palcom.base.System.instance().time();
				if (event instanceof MessageArrayWithURLEvent) {
					MessageArrayWithURLEvent frame = (MessageArrayWithURLEvent) event;
					int port = getPort(frame.getDeviceURL());
					String neighbour = getHost(frame.getDeviceURL());
					// Every frame, empty beacons included, refreshes the port's time.
					lastHeard[port] = now;
					// A report is made only when the interface heard on the port changes;
					// neighbour is never null here.
					if (!neighbour.equals(neighbours[port])) {
						reportConnectivity(port, neighbour);
					}
					// Empty frames are beacons and are not passed on.
					if (frame.getMessageArray().length > 0) {
						distributorThread.putEvent(frame);
					}
				} else if (event instanceof OneTouchEvent) {
					// setTouchService must have been called before the first touch.
					touchService.oneTouch();
				} else if (event instanceof PeriodicEvent) {
					for (int i = 0; i < PORTS; i++) {
						// Beacons go to every port; transmit drops those with no tile linked.
						transmit(new byte[0], i);
						// With BEACON_PERIOD 200, a neighbour silent for more than 600 ms is
						// reported gone. The null check makes that report happen once.
						if (neighbours[i] != null && now - lastHeard[i] > 3 * BEACON_PERIOD) {
							reportConnectivity(i, null);
						}
					}
				}
			}
		}
	}
}
