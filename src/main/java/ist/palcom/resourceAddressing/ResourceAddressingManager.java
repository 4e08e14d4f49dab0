package ist.palcom.resourceAddressing;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.AbstractResourceAddress;
import ist.palcom.resource.descriptor.ConnectionInfo;
import ist.palcom.resource.descriptor.DeviceAddress;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.ServiceAddress;

import java.io.IOException;
import java.util.HashMap;

/**
 * Discovery seen as addresses: listeners get an <code>AInfoEvent</code> with a DeviceAddress for
 * each device, a ServiceAddress for each service of a device and a ConnectionInfo for each
 * connection of a device, and connections between addressed services are asked for through the
 * remote connect manager.
 */
public class ResourceAddressingManager {

	private DeviceContext context;

	// key = listener, value = the Relay that turns its discovery events into AInfoEvents
	private HashMap relays = new HashMap();

	public ResourceAddressingManager(DeviceContext context) {
		this.context = context;
	}

	public void listenForDevices(PalcomThread listener) {
		// Each listen call registers the one Relay kept for this listener, not the listener
		// itself, so a single Relay serves all of a listener's device, service and connection
		// events.
		context.getResourceManager2().updatePRDDeviceReceiver(relay(listener));
	}

	public void listenForServices(PalcomThread listener, DeviceAddress deviceAddress) {
		context.getResourceManager2().updatePRDServiceListReceiver(deviceAddress.getPRDDevice().getDeviceID(),
				relay(listener));
	}

	public void listenForConnections(PalcomThread listener, DeviceAddress deviceAddress) {
		context.getResourceManager2().updatePRDConnectionReceiver(deviceAddress.getPRDDevice().getDeviceID(),
				relay(listener));
	}

	public void stopListeningForConnections(PalcomThread listener, DeviceAddress deviceAddress) {
		// The receiver is removed by the same Relay object that listenForConnections registered.
		// For a listener that never listened, this creates and schedules a new Relay.
		context.getResourceManager2().removePRDConnectionReceiver(deviceAddress.getPRDDevice().getDeviceID(),
				relay(listener));
	}

	/**
	 * Asks the customer's device to connect to the provider; both addresses must name their service
	 * by LocalSID.
	 */
	public void requestConnection(ConnectionInfo connectionInfo) {
		LocalSID provider = connectionInfo.getProviderAddress().tryGetLocalSID();
		LocalSID customer = connectionInfo.getCustomerAddress().tryGetLocalSID();
		// Does nothing when either end lacks a LocalSID. An IOException is only printed, so the
		// caller cannot tell that the request failed.
		if (provider == null || customer == null)
			return;
		try {
			context.getRemoteConnectManager().requestConnect(new PRDConnection(provider, customer));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Discovery addresses services by LocalSID and devices by DeviceID, which an address already
	 * carries, so it is valid as it is.
	 */
	public AbstractResourceAddress validateAddress(AbstractResourceAddress address) {
		return address;
	}

	/**
	 * Returns the listener's Relay, creating and scheduling it on first use. Relays are never
	 * removed from the map.
	 */
	private PalcomThread relay(PalcomThread listener) {
		Relay relay = (Relay) relays.get(listener);
		if (relay == null) {
			relay = new Relay(listener);
			relays.put(listener, relay);
			context.getScheduler().scheduleThread(relay);
		}
		return relay;
	}

	private static ServiceAddress serviceAddress(LocalSID localSID, PRDService service) {
		// A ServiceAddress with no device part. The service is left empty when only its LocalSID
		// is known, as for the two ends of a connection.
		return new ServiceAddress(null, service == null ? new Opt() : new Opt(service), new Opt(localSID));
	}

	private class Relay extends PalcomPriorityThread {

		private PalcomThread listener;

		Relay(PalcomThread listener) {
			this.listener = listener;
		}

		public void run() {
			while (true) {
				InfoEvent event = (InfoEvent) waitEvent();
				PRDData info = (PRDData) event.getInfo().fullCopy();
				// The event's keep flag is passed to every AInfoEvent made from it, one per
				// service for a service list.
				boolean keep = event.infoShouldBeKept();
				if (info instanceof PRDDevice) {
					listener.putEvent(new AInfoEvent(new DeviceAddress((PRDDevice) info), keep));
				} else if (info instanceof PRDServiceList) {
					PRDServiceList list = (PRDServiceList) info;
					// Items that are not PRDService are skipped. An empty list sends nothing.
					for (int i = 0; i < list.getNumPRDServiceListItem(); i++)
						if (list.getPRDServiceListItem(i) instanceof PRDService) {
							PRDService service = (PRDService) list.getPRDServiceListItem(i);
							listener.putEvent(new AInfoEvent(serviceAddress(service.getLocalSID(), service), keep));
						}
				} else if (info instanceof PRDConnection) {
					PRDConnection connection = (PRDConnection) info;
					listener.putEvent(new AInfoEvent(new ConnectionInfo(serviceAddress(connection.getLocalSID1(), null),
							serviceAddress(connection.getLocalSID2(), null), new Opt(connection)), keep));
				}
			}
		}
	}
}
