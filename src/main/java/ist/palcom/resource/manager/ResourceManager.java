package ist.palcom.resource.manager;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryInfoXMLFactory;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.discovery.SelectorEvent;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.SelectorReply;
import ist.palcom.resource.descriptor.SelectorRequest;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The client side of discovery. It hears the announcements of the DiscoveryManagers of other
 * devices, asks them for what its receivers want, keeps what they answer, and sends it to the
 * receivers as <code>InfoEvent</code>s (or <code>SelectorEvent</code>s). Each "update...Receiver"
 * call asks now, sends what is already known at once, and then every change; information that is
 * no longer valid (a device that stopped or was not heard for a while, with its lists and
 * connections; a connection that ended) is sent with keep = false.
 */
public class ResourceManager {

	/** A device not heard for this long is reported gone. */
	private static final long DEVICE_TIMEOUT = 4000;

	private PalcomScheduler scheduler;
	private PointToPointManager p2p;
	private CommunicationManager comm;
	private DiscoveryInfoXMLFactory factory;
	private ResourceThread thread;
	private Selector selector;

	// key = DeviceID string, value = DeviceEntry
	private HashMap devices = new HashMap();
	// LocalSID string of a list or a service to the last known information
	private HashMap serviceLists = new HashMap();
	/**
	 * Keyed like serviceLists, by the LocalSID string carrying the sender's DeviceID.
	 */
	private HashMap descriptions = new HashMap();
	/**
	 * Keyed the same way as descriptions.
	 */
	private HashMap selectors = new HashMap();

	/**
	 * Receivers of every device; each receiver is in the list once.
	 */
	private ArrayList deviceReceivers = new ArrayList();
	// key = LocalSID string (a DeviceID string for connections), value = ArrayList of PalcomThread
	private HashMap serviceListReceivers = new HashMap();
	private HashMap connectionReceivers = new HashMap();
	private HashMap descriptionReceivers = new HashMap();
	private HashMap selectorReceivers = new HashMap();

	public ResourceManager(PalcomScheduler scheduler, PointToPointManager p2p, CommunicationManager comm,
			PRDDevice deviceInfo) {
		this.scheduler = scheduler;
		this.p2p = p2p;
		this.comm = comm;
		this.factory = new DiscoveryInfoXMLFactory();
		this.thread = new ResourceThread();
	}

	/**
	 * request sends nothing while selector is null, so selector is set before broadcasts are
	 * received.
	 */
	public void start() {
		selector = p2p.startReceiving2(thread);
		comm.startReceivingBroadcast(DiscoveryManager.TOPIC, thread);
		comm.registerForHeartBeats(thread);
		scheduler.scheduleThread(thread);
	}

	public void stop() {
		comm.stopReceivingBroadcast(DiscoveryManager.TOPIC, thread);
		p2p.stopReceiving(thread);
		thread.terminate();
	}

	/**
	 * Devices already known are sent at once. No request is made; announcements bring the rest.
	 */
	public void updatePRDDeviceReceiver(PalcomThread receiver) {
		if (!deviceReceivers.contains(receiver))
			deviceReceivers.add(receiver);
		for (Iterator i = devices.values().iterator(); i.hasNext();)
			receiver.putEvent(new InfoEvent(((DeviceEntry) i.next()).device, true));
	}

	public void updatePRDServiceListReceiver(DeviceID deviceID, PalcomThread receiver) {
		updatePRDServiceListReceiver(new LocalSID(deviceID, null), receiver);
	}

	/**
	 * The LocalSID names a list: with no service part the list of the device, otherwise a sub-list.
	 */
	public void updatePRDServiceListReceiver(LocalSID listID, PalcomThread receiver) {
		// A known list is sent at once. Otherwise the device is asked, which sends nothing if the
		// device is unknown; its next announcement asks again because this receiver waits.
		addReceiver(serviceListReceivers, listID.toString(), receiver);
		PRDServiceList list = (PRDServiceList) serviceLists.get(listID.toString());
		if (list != null)
			receiver.putEvent(new InfoEvent(list, true));
		else
			request(listID.getDeviceID(), new PRDDeviceRequest());
	}

	/**
	 * Known connections are sent at once. The device is asked in any case, since an empty
	 * connection list looks the same as one not yet received.
	 */
	public void updatePRDConnectionReceiver(DeviceID deviceID, PalcomThread receiver) {
		addReceiver(connectionReceivers, deviceID.toString(), receiver);
		DeviceEntry entry = (DeviceEntry) devices.get(deviceID.toString());
		if (entry != null)
			for (int i = 0; i < entry.connections.size(); i++)
				receiver.putEvent(new InfoEvent((PRDConnection) entry.connections.get(i), true));
		request(deviceID, new PRDDeviceRequest());
	}

	public void removePRDConnectionReceiver(DeviceID deviceID, PalcomThread receiver) {
		removeReceiver(connectionReceivers, deviceID.toString(), receiver);
	}

	public void updatePRDServiceFMDescriptionReceiver(LocalSID localSID, PalcomThread receiver) {
		addReceiver(descriptionReceivers, localSID.toString(), receiver);
		PRDServiceFMDescription description = (PRDServiceFMDescription) descriptions.get(localSID.toString());
		if (description != null)
			receiver.putEvent(new InfoEvent(description, true));
		else
			request(localSID.getDeviceID(), new PRDServiceFMDescriptionRequest(localPart(localSID)));
	}

	public void removePRDServiceFMDescriptionReceiver(LocalSID localSID, PalcomThread receiver) {
		removeReceiver(descriptionReceivers, localSID.toString(), receiver);
	}

	public void updateSelectorReceiver(LocalSID localSID, PalcomThread receiver) {
		addReceiver(selectorReceivers, localSID.toString(), receiver);
		Selector s = (Selector) selectors.get(localSID.toString());
		if (s != null)
			receiver.putEvent(new SelectorEvent(localSID, s));
		else
			request(localSID.getDeviceID(), new SelectorRequest(localPart(localSID)));
	}

	/**
	 * The LocalSID sent in a request has no DeviceID, only the service part.
	 */
	private static LocalSID localPart(LocalSID localSID) {
		return new LocalSID(null, localSID.getServicePartID());
	}

	/**
	 * A receiver is listed once per key. The list for a key is made on first use.
	 */
	private void addReceiver(HashMap map, String key, PalcomThread receiver) {
		ArrayList receivers = (ArrayList) map.get(key);
		if (receivers == null) {
			receivers = new ArrayList();
			map.put(key, receivers);
		}
		if (!receivers.contains(receiver))
			receivers.add(receiver);
	}

	/**
	 * The emptied list stays in the map.
	 */
	private void removeReceiver(HashMap map, String key, PalcomThread receiver) {
		ArrayList receivers = (ArrayList) map.get(key);
		if (receivers != null)
			receivers.remove(receiver);
	}

	/**
	 * Sends the info to each receiver, each in an event of its own.
	 */
	private void fire(ArrayList receivers, PRDData info, boolean keep) {
		// A key with no receivers gives a null list, which sends nothing.
		for (int i = 0; receivers != null && i < receivers.size(); i++)
			((PalcomThread) receivers.get(i)).putEvent(new InfoEvent(info, keep));
	}

	/**
	 * Sends a request to the discovery selector of a device; a device not yet heard of is asked
	 * when it is found.
	 */
	private void request(DeviceID deviceID, XMLRepresentable request) {
		// Nothing is sent for an unknown device or before start(). announced asks again later.
		DeviceEntry entry = (DeviceEntry) devices.get(deviceID.toString());
		if (entry != null && selector != null)
			p2p.send(new Message(request.getXMLData()), selector, deviceID, entry.device.getDiscoverySelector(), false);
	}

	/**
	 * Asks a device for the selectors and descriptions that receivers wait for: all of them, or
	 * only those not yet answered (a request or its answer may have been lost).
	 */
	private void requestServiceInfo(DeviceID deviceID, boolean all) {
		// The "/" keeps device "a" from matching the keys of device "ab": "ab/x" does not start
		// with "a/".
		String prefix = deviceID.toString() + "/";
		for (Iterator i = selectorReceivers.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith(prefix) && (all || waiting(selectorReceivers, selectors, key)))
				request(deviceID, new SelectorRequest(new LocalSID(null, key.substring(prefix.length()))));
		}
		for (Iterator i = descriptionReceivers.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith(prefix) && (all || waiting(descriptionReceivers, descriptions, key)))
				request(deviceID, new PRDServiceFMDescriptionRequest(new LocalSID(null, key.substring(prefix.length()))));
		}
	}

	/**
	 * True if there are receivers for the key and nothing is known for it yet.
	 */
	private static boolean waiting(HashMap receivers, HashMap known, String key) {
		return !((ArrayList) receivers.get(key)).isEmpty() && known.get(key) == null;
	}

	private DeviceEntry deviceSeen(PRDDevice device) {
		String key = device.getDeviceID().toString();
		DeviceEntry entry = (DeviceEntry) devices.get(key);
		if (entry == null) {
			entry = new DeviceEntry();
			devices.put(key, entry);
		}
		// Every sighting refreshes lastSeen. Receivers hear of the device only when it differs
		// from the stored one, which includes the first time it is seen.
		entry.lastSeen = System.currentTimeMillis();
		if (!device.equals(entry.device)) {
			entry.device = device;
			fire(deviceReceivers, device, true);
		}
		return entry;
	}

	/**
	 * An announcement: the device is alive; when its versions changed, it is asked again.
	 */
	private void announced(PRDDeviceReply announcement) {
		// deviceSeen runs first so that the entry exists. request sends only to devices that are
		// already known.
		DeviceEntry entry = deviceSeen(announcement.getPRDDevice());
		DeviceID deviceID = entry.device.getDeviceID();
		// A new entry's versions are null, so the first announcement from a device always counts
		// as changed.
		boolean servicesChanged = !announcement.getServiceCache().equals(entry.serviceVersion);
		if (servicesChanged || !announcement.getConnectionCache().equals(entry.connectionVersion)) {
			entry.serviceVersion = announcement.getServiceCache();
			entry.connectionVersion = announcement.getConnectionCache();
			// A change in either version marks the device unanswered until its connection list
			// arrives again.
			entry.answered = false;
		}
		boolean listWaited = false;
		// A device's own list is keyed by its DeviceID string alone. Its sub-lists are keyed by
		// DeviceID + "/" + service part.
		for (Iterator i = serviceListReceivers.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if ((key.equals(deviceID.toString()) || key.startsWith(deviceID + "/"))
					&& waiting(serviceListReceivers, serviceLists, key))
				listWaited = true;
		}
		// The device is asked again when no full answer has come since the last change, or when a
		// list receiver still has nothing.
		if (!entry.answered || listWaited)
			request(deviceID, new PRDDeviceRequest());
		// Changed services re-ask every selector and description. Otherwise only those still
		// unanswered are asked for.
		requestServiceInfo(deviceID, servicesChanged);
	}

	/**
	 * Forgets a device, and reports it gone with its connections and service lists.
	 */
	private void deviceGone(DeviceID deviceID) {
		String key = deviceID.toString();
		// The entry is removed first, so a repeated report of the same device finds nothing and is
		// ignored.
		DeviceEntry entry = (DeviceEntry) devices.remove(key);
		if (entry == null)
			return;
		ArrayList receivers = (ArrayList) connectionReceivers.get(key);
		for (int i = 0; i < entry.connections.size(); i++)
			fire(receivers, (PRDConnection) entry.connections.get(i), false);
		// Lists are reported gone and dropped through the iterator, so the map is not changed
		// behind the loop.
		for (Iterator i = serviceLists.keySet().iterator(); i.hasNext();) {
			String listKey = (String) i.next();
			if (listKey.equals(key) || listKey.startsWith(key + "/")) {
				fire((ArrayList) serviceListReceivers.get(listKey), (PRDServiceList) serviceLists.get(listKey), false);
				i.remove();
			}
		}
		// Descriptions and selectors are dropped without events. All receivers stay registered, so
		// a returning device counts as new and everything is asked for again.
		forgetServices(descriptions, key);
		forgetServices(selectors, key);
		// The device itself is reported gone last, after its connections and lists.
		fire(deviceReceivers, entry.device, false);
	}

	private static void forgetServices(HashMap map, String deviceKey) {
		for (Iterator i = map.keySet().iterator(); i.hasNext();)
			if (((String) i.next()).startsWith(deviceKey + "/"))
				i.remove();
	}

	/**
	 * Keeps what a device sent about itself and tells the receivers what changed.
	 */
	private void infoReceived(PRDData info, DeviceID sender) {
		// entry may be null. Service lists and descriptions are kept even from an unknown sender;
		// connection lists are not.
		DeviceEntry entry = (DeviceEntry) devices.get(sender.toString());
		if (info instanceof PRDServiceList) {
			// the services in a list carry only the service part of their LocalSID
			PRDServiceList list = (PRDServiceList) info;
			// The DeviceID is filled in before comparing, so the stored list and the new one are
			// compared in the same form.
			for (int i = 0; i < list.getNumPRDServiceListItem(); i++)
				if (list.getPRDServiceListItem(i) instanceof PRDService)
					((PRDService) list.getPRDServiceListItem(i)).getLocalSID().setDeviceID(sender);
			String key = list.getLocalSID().toString();
			if (!info.equals(serviceLists.get(key))) {
				serviceLists.put(key, info);
				fire((ArrayList) serviceListReceivers.get(key), info, true);
			}
		} else if (info instanceof PRDConnectionList && entry != null) {
			PRDConnectionList list = (PRDConnectionList) info;
			ArrayList connections = new ArrayList();
			for (int i = 0; i < list.getNumPRDConnection(); i++)
				connections.add(list.getPRDConnection(i));
			ArrayList receivers = (ArrayList) connectionReceivers.get(sender.toString());
			// Connections are compared with equals. New ones fire with keep = true, vanished ones
			// with keep = false.
			for (int i = 0; i < connections.size(); i++)
				if (!entry.connections.contains(connections.get(i)))
					fire(receivers, (PRDConnection) connections.get(i), true);
			for (int i = 0; i < entry.connections.size(); i++)
				if (!connections.contains(entry.connections.get(i)))
					fire(receivers, (PRDConnection) entry.connections.get(i), false);
			entry.connections = connections;
			// the connection list is the last part of the answer to a device request
			entry.answered = true;
		} else if (info instanceof PRDServiceFMDescription) {
			PRDServiceFMDescription description = (PRDServiceFMDescription) info;
			// The LocalSID is rebuilt with the sender's DeviceID, so the key always names the
			// device the description came from.
			description.setLocalSID(new LocalSID(sender, description.getLocalSID().getServicePartID()));
			String key = description.getLocalSID().toString();
			if (!description.equals(descriptions.get(key))) {
				descriptions.put(key, description);
				fire((ArrayList) descriptionReceivers.get(key), description, true);
			}
		}
	}

	private void selectorReceived(SelectorReply reply, DeviceID sender) {
		// The LocalSID is rebuilt with the sender's DeviceID. An unchanged selector fires nothing.
		LocalSID localSID = new LocalSID(sender, reply.getLocalSID().getServicePartID());
		Selector s = reply.getSelector();
		if (!s.equals(selectors.get(localSID.toString()))) {
			selectors.put(localSID.toString(), s);
			ArrayList receivers = (ArrayList) selectorReceivers.get(localSID.toString());
			for (int i = 0; receivers != null && i < receivers.size(); i++)
				((PalcomThread) receivers.get(i)).putEvent(new SelectorEvent(localSID, s));
		}
	}

	private void messageReceived(Message message) {
		XMLRepresentable object;
		try {
			// A message that does not parse is dropped without a trace.
			object = factory.createFromXMLData(message.getData(), 0, message.getDataLength());
		} catch (XMLException e) {
			return;
		}
		// An announcement carries its own device. sender is used only for replies and infos.
		DeviceID sender = new DeviceID(message.getSenderDeviceID());
		if (object instanceof PRDDeviceReply) {
			announced((PRDDeviceReply) object);
		} else if (object instanceof SelectorReply) {
			selectorReceived((SelectorReply) object, sender);
		} else if (object instanceof InfoEvent) {
			InfoEvent event = (InfoEvent) object;
			// A PRDDevice info is a device report: keep = true counts as a sighting, keep = false
			// as the device gone.
			if (!(event.getInfo() instanceof PRDDevice))
				infoReceived(event.getInfo(), sender);
			else if (event.infoShouldBeKept())
				deviceSeen((PRDDevice) event.getInfo());
			else
				deviceGone(((PRDDevice) event.getInfo()).getDeviceID());
		}
	}

	/**
	 * serviceVersion and connectionVersion are the caches last announced. answered becomes true
	 * once a connection list arrives after them.
	 */
	private class DeviceEntry {
		PRDDevice device;
		long lastSeen;
		String serviceVersion;
		String connectionVersion;
		boolean answered;
		ArrayList connections = new ArrayList();
	}

	private class ResourceThread extends PalcomPriorityThread {

		public void run() {
			// Periodic events come every 1000 ms (4000 / 4). A silent device is therefore reported
			// gone between 4 and 5 seconds after it was last heard.
			enablePeriodicEvents(DEVICE_TIMEOUT / 4);
			while (true) {
				Event event = waitEvent();
				if (event instanceof MessageEvent) {
					messageReceived(((MessageEvent) event).getMessage());
				} else if (event instanceof HeartAttackEvent) {
					deviceGone(new DeviceID(((HeartAttackEvent) event).getDeviceID()));
				} else if (event instanceof HeartBeatEvent) {
					DeviceID deviceID = ((HeartBeatEvent) event).getHeartBeat().getDeviceID();
					// Heartbeats only refresh devices already known; they never add one.
					if (deviceID != null && devices.get(deviceID.toString()) != null)
						((DeviceEntry) devices.get(deviceID.toString())).lastSeen = System.currentTimeMillis();
				} else {
					long now = System.currentTimeMillis();
					// This is a snapshot, because deviceGone removes entries from devices while
					// this loop runs.
					Object[] entries = devices.values().toArray();
					for (int i = 0; i < entries.length; i++)
						if (now - ((DeviceEntry) entries[i]).lastSeen > DEVICE_TIMEOUT)
							deviceGone(((DeviceEntry) entries[i]).device.getDeviceID());
				}
			}
		}
	}
}
