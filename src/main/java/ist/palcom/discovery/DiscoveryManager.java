package ist.palcom.discovery;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.LocalServiceIDReply;
import ist.palcom.resource.descriptor.LocalServiceIDRequest;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.SelectorReply;
import ist.palcom.resource.descriptor.SelectorRequest;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceStatusReply;
import ist.palcom.resource.descriptor.ServiceStatusRequest;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The provider side of discovery. It announces the local device to the others, on the broadcast
 * topic {@link #TOPIC}, every heartbeat period and whenever its information changes, and answers
 * the requests that other devices send to its discovery selector:
 * DQ (the device, its service lists and its connections), SDQ (a service description), SelQ (the
 * selector of a service), SSQ (the status of a service) and LSIQ (the service with an instance ID).
 * The announcement is a <code>PRDDeviceReply</code> whose service and connection caches are
 * version numbers, so that others ask again when they change.
 */
public class DiscoveryManager {

	/** The broadcast topic of discovery announcements. */
	public static final String TOPIC = "discovery";

	/**
	 * Period of the announcement loop. It is passed to enablePeriodicEvents.
	 */
	private static final long DEFAULT_HEARTBEAT_PERIOD = 1000;

	private PalcomScheduler scheduler;
	private PointToPointManager p2p;
	private CommunicationManager comm;
	private PRDDevice deviceInfo;
	private DiscoveryInfoXMLFactory factory;
	private DiscoveryThread thread;
	private Selector selector;
	private long heartBeatPeriod = DEFAULT_HEARTBEAT_PERIOD;
	private boolean started;

	/**
	 * Announcements carry these counters in place of the lists themselves. Every change increments
	 * one of them, so receivers see a new value and can ask again with DQ.
	 */
	private int serviceVersion;
	private int connectionVersion;

	// key = LocalSID of the list as a string, value = PRDServiceList
	private HashMap serviceLists = new HashMap();
	// the following are keyed by the service part of the service's LocalSID
	private HashMap selectors = new HashMap();
	private HashMap descriptions = new HashMap();
	private HashMap instanceIDs = new HashMap();
	private HashMap statuses = new HashMap();
	private ArrayList connections = new ArrayList();

	public DiscoveryManager(PalcomScheduler scheduler, PointToPointManager p2p, CommunicationManager comm,
			PRDDevice deviceInfo) {
		this.scheduler = scheduler;
		this.p2p = p2p;
		this.comm = comm;
		this.deviceInfo = deviceInfo;
		this.factory = new DiscoveryInfoXMLFactory();
		this.thread = new DiscoveryThread();
	}

	/**
	 * Obtains the discovery selector, puts it into the device information and starts announcing.
	 */
	public void start() {
		// Calling start twice has no effect. The selector must be placed in deviceInfo and in comm
		// before the thread is scheduled, because the thread announces at once and announce copies
		// the discovery selector from deviceInfo.
		if (started)
			return;
		started = true;
		selector = p2p.startReceiving2(thread);
		deviceInfo.setDiscoverySelector(selector);
		comm.setDiscoverySelector(selector);
		scheduler.scheduleThread(thread);
	}

	/**
	 * Tells the others that this device is gone and stops announcing.
	 */
	public void stop() {
		// The removal notice (keep false) is broadcast before receiving stops and the thread ends.
		// broadcast does not check started, so clearing started first does not block it.
		if (!started)
			return;
		started = false;
		broadcast(new InfoEvent(deviceInfo, false));
		p2p.stopReceiving(thread);
		thread.terminate();
	}

	/**
	 * A running thread applies a new period at its next non-message event. Until then the old
	 * period stays in effect.
	 */
	public void setHeartBeatPeriod(long heartBeatPeriod) {
		this.heartBeatPeriod = heartBeatPeriod;
	}

	public void updateLocalServiceList(PRDServiceList list) {
		// Service lists are keyed by the whole LocalSID string. The other maps use only the
		// service part.
		serviceLists.put(list.getLocalSID().toString(), list);
		serviceChanged();
	}

	public void updateLocalSelector(LocalSID localSID, Selector selector) {
		selectors.put(localSID.getServicePartID(), selector);
		serviceChanged();
	}

	public void removeLocalSelector(LocalSID localSID) {
		selectors.remove(localSID.getServicePartID());
		serviceChanged();
	}

	public void updateLocalServiceDescription(PRDServiceFMDescription description) {
		descriptions.put(description.getLocalSID().getServicePartID(), description);
		serviceChanged();
	}

	public void updateLocalServiceInstanceID(LocalSID localSID, ServiceInstanceID instanceID) {
		instanceIDs.put(localSID.getServicePartID(), instanceID);
		serviceChanged();
	}

	/**
	 * The status is stored as a ready-made reply whose LocalSID has a null device part. An SSQ is
	 * then answered with this object as it is.
	 */
	public void updateServiceStatus(LocalSID localSID, byte status, String userReadableStatus) {
		statuses.put(localSID.getServicePartID(), new ServiceStatusReply(new LocalSID(null,
				localSID.getServicePartID()), status, userReadableStatus));
		serviceChanged();
	}

	public void updateLocalConnectionInfo(PRDConnection connectionInfo) {
		// The connection is added only once, but the version is incremented even when it was
		// already present. Every call therefore leads to a new announcement.
		if (!connections.contains(connectionInfo))
			connections.add(connectionInfo);
		connectionVersion++;
		announce();
	}

	public void removeLocalConnectionInfo(PRDConnection connectionInfo) {
		connections.remove(connectionInfo);
		connectionVersion++;
		announce();
	}

	private void serviceChanged() {
		serviceVersion++;
		announce();
	}

	/**
	 * Broadcasts the device information with the current versions, and a heartbeat.
	 */
	private void announce() {
		// Before start and after stop this does nothing. Updates made in that time still increment
		// the versions, and the next announcement carries the new values.
		if (!started)
			return;
		comm.sendHeartBeat(false);
		// The announced device is built from six fields of deviceInfo only.
		PRDDevice device = new PRDDevice(deviceInfo.getName(), deviceInfo.getDeviceID(), deviceInfo.getDeviceVersion(),
				deviceInfo.getDeviceStatus(), deviceInfo.getDiscoverySelector(), deviceInfo.getRemoteConnectSelector());
		String sv = Integer.toString(serviceVersion);
		// The service version fills three cache positions and the fourth is fixed at "0". For
		// example, after two service changes and one connection change the caches are "2", "1",
		// "0", "2", "2".
		broadcast(new PRDDeviceReply(sv, Integer.toString(connectionVersion), "0", sv, sv, device));
	}

	private void broadcast(XMLRepresentable info) {
		Message message = new Message(info.getXMLData());
		// Prefixes the message with a header node that carries TOPIC.
		message.insertHeaderNodeFirst(new MessageHeaderNode((byte) 80, new String[] { TOPIC }));
		comm.sendBroadcast(message);
	}

	private void reply(XMLRepresentable info, DeviceID deviceID, Selector receiverSelector) {
		// Replies go point-to-point from this manager's discovery selector to the selector the
		// request came from.
		p2p.send(new Message(info.getXMLData()), selector, deviceID, receiverSelector, false);
	}

	/**
	 * Answers one request; anything that is not a discovery request is ignored, and so is a
	 * request about a service that this device does not (yet) know.
	 */
	private void serveRequest(Message message) {
		XMLRepresentable request;
		try {
			// A message that does not parse as XML is dropped without a reply.
			request = factory.createFromXMLData(message.getData(), 0, message.getDataLength());
		} catch (XMLException e) {
			return;
		}
		DeviceID requester = new DeviceID(message.getSenderDeviceID());
		Selector requesterSelector = message.getSenderSelector();
		if (request instanceof PRDDeviceRequest) {
			// A DQ is answered with several messages: the device, one per service list, and then a
			// single connection list, which is sent even when empty.
			reply(new InfoEvent(deviceInfo, true), requester, requesterSelector);
			for (Iterator i = serviceLists.values().iterator(); i.hasNext();)
				reply(new InfoEvent((PRDServiceList) i.next(), true), requester, requesterSelector);
			PRDConnectionList list = new PRDConnectionList();
			for (int i = 0; i < connections.size(); i++)
				list.addPRDConnection((PRDConnection) connections.get(i));
			reply(new InfoEvent(list, true), requester, requesterSelector);
		} else if (request instanceof PRDServiceFMDescriptionRequest) {
			String part = ((PRDServiceFMDescriptionRequest) request).getLocalSID().getServicePartID();
			if (descriptions.get(part) != null)
				reply(new InfoEvent((PRDServiceFMDescription) descriptions.get(part), true), requester,
						requesterSelector);
		} else if (request instanceof SelectorRequest) {
			String part = ((SelectorRequest) request).getLocalSID().getServicePartID();
			if (selectors.get(part) != null)
				reply(new SelectorReply(new LocalSID(null, part), (Selector) selectors.get(part)), requester,
						requesterSelector);
		} else if (request instanceof ServiceStatusRequest) {
			String part = ((ServiceStatusRequest) request).getLocalSID().getServicePartID();
			if (statuses.get(part) != null)
				reply((ServiceStatusReply) statuses.get(part), requester, requesterSelector);
		} else if (request instanceof LocalServiceIDRequest) {
			ServiceInstanceID siid = ((LocalServiceIDRequest) request).getServiceInstanceID();
			// Every service part whose instance ID equals the requested one gets its own reply.
			// When nothing matches, no reply is sent.
			for (Iterator i = instanceIDs.keySet().iterator(); i.hasNext();) {
				String part = (String) i.next();
				if (instanceIDs.get(part).equals(siid))
					reply(new LocalServiceIDReply(siid, new LocalSID(null, part)), requester, requesterSelector);
			}
		}
	}

	private class DiscoveryThread extends PalcomPriorityThread {

		public void run() {
			// The period is read once here. Later changes to heartBeatPeriod are picked up in the
			// loop below.
			long period = heartBeatPeriod;
			enablePeriodicEvents(period);
			announce();
			while (true) {
				Event event = waitEvent();
				if (event instanceof MessageEvent) {
					serveRequest(((MessageEvent) event).getMessage());
				} else {
					if (period != heartBeatPeriod) {
						period = heartBeatPeriod;
						enablePeriodicEvents(period);
					}
					announce();
				}
			}
		}
	}
}
