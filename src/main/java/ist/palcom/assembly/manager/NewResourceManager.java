package ist.palcom.assembly.manager;

import ist.palcom.assemblies.IResourceManager;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.Service;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDServiceListItem;
import ist.palcom.resource.descriptor.PRDSubList;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The resource manager of the assemblies of a device. It keeps the services that discovery
 * reports, finds the ones that assembly scripts declare, and connects them as the scripts ask,
 * once both ends are known (again when a device comes back).
 * <p>
 * A script names a device by an urn such as "urn:palcom://45ec9546ea6d2d69" and a service by a
 * suffix such as "/displayservice". A service matches when its LocalSID is the declared one, or
 * when its device's ID ends with the id of the urn (the part after "://") and its name is the
 * suffix, in any case: "A:displaydevice45ec9546ea6d2d69" with its "DisplayService".
 */
public class NewResourceManager extends AbstractService implements IResourceManager {

	// key = LocalSID of a list, value = the PRDServices announced in it
	private HashMap serviceLists = new HashMap();
	// the requested connections: each a LocalSID[] {provider, customer, connected provider, connected customer}
	private ArrayList connections = new ArrayList();
	/**
	 * Receives the device and service-list events that drive all connection making.
	 */
	private DiscoveryThread thread = new DiscoveryThread();

	public NewResourceManager(DeviceContext context, String name) throws IOException {
		super(context, name, false, false, (byte) 49, "P1", false, "1", "Resource manager of the assemblies");
	}

	public void start() throws IOException {
		super.start();
		context.getScheduler().scheduleThread(thread);
		// Subscribing to PRDDevice events is what starts the chain: each kept device gets its
		// service list followed in the thread.
		context.getResourceManager2().updatePRDDeviceReceiver(thread);
	}

	public void stop() throws IOException {
		thread.terminate();
		super.stop();
	}

	public LocalSID lookupService(LocalSID declared) {
		PRDService found = null;
		// Local services are searched before announced lists, so a local service wins when both
		// match.
		for (Iterator i = context.serviceIterator(); found == null && i.hasNext();)
			found = match(((Service) i.next()).getServiceInfo(), declared);
		for (Iterator i = serviceLists.values().iterator(); found == null && i.hasNext();) {
			ArrayList services = (ArrayList) i.next();
			for (int j = 0; found == null && j < services.size(); j++)
				found = match((PRDService) services.get(j), declared);
		}
		return found == null ? null : found.getLocalSID();
	}

	private static PRDService match(PRDService service, LocalSID declared) {
		LocalSID sid = service.getLocalSID();
		// An exact LocalSID match needs no urn parsing.
		if (sid.equals(declared))
			return service;
		String urn = declared.getDeviceID().getString();
		String id = urn.indexOf("://") < 0 ? urn : urn.substring(urn.indexOf("://") + 3);
		// The device ID only has to end with the id, and the name is compared ignoring case, so
		// "DisplayService" matches "/displayservice".
		if (sid.getDeviceID().getString().endsWith(id) && service.getName().equalsIgnoreCase(declared.getServicePartID()))
			return service;
		return null;
	}

	public void requestConnection(LocalSID provider, LocalSID customer) {
		LocalSID[] connection = new LocalSID[] { provider, customer, null, null };
		// The request is kept even when neither end is known yet; it is made later from the
		// discovery thread.
		connections.add(connection);
		connect(connection);
	}

	public void requestDisconnection(LocalSID provider, LocalSID customer) {
		// Goes backwards so removing by index skips nothing, and every equal request is removed,
		// duplicates included.
		for (int i = connections.size() - 1; i >= 0; i--) {
			LocalSID[] connection = (LocalSID[]) connections.get(i);
			if (connection[0].equals(provider) && connection[1].equals(customer)) {
				connections.remove(i);
				if (connection[2] != null)
					disconnect(connection[2], connection[3]);
			}
		}
	}

	/**
	 * Connects the two ends of a requested connection that is not yet made, if both are known.
	 */
	private void connect(LocalSID[] connection) {
		// Slot 2 set means made; slots 2 and 3 are always set and cleared together.
		if (connection[2] != null)
			return;
		LocalSID provider = lookupService(connection[0]);
		LocalSID customer = lookupService(connection[1]);
		if (provider == null || customer == null)
			return;
		// The ends are recorded before the call, so a call that throws is not retried until the
		// ends are cleared.
		connection[2] = provider;
		connection[3] = customer;
		Service local = localService(customer);
		try {
			// A local customer connects itself; otherwise the remote connect manager asks the
			// customer's device.
			if (local != null)
				local.connectTo(provider);
			else
				context.getRemoteConnectManager().requestConnect(new PRDConnection(provider, customer));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void disconnect(LocalSID provider, LocalSID customer) {
		Service local = localService(customer);
		try {
			if (local != null)
				local.disconnectFrom(provider);
			else
				context.getRemoteConnectManager().requestDisconnect(new PRDConnection(provider, customer));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Service localService(LocalSID localSID) {
		for (Iterator i = context.serviceIterator(); i.hasNext();) {
			Service service = (Service) i.next();
			if (service.getServiceInfo().getLocalSID().equals(localSID))
				return service;
		}
		return null;
	}

	/**
	 * Follows the devices and their service lists, sub-lists included, and makes the requested
	 * connections whose ends become known; those of a device that is gone are made again when it
	 * comes back.
	 */
	private class DiscoveryThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				InfoEvent event = (InfoEvent) waitEvent();
				if (event.getInfo() instanceof PRDDevice) {
					PRDDevice device = (PRDDevice) event.getInfo();
					if (event.infoShouldBeKept()) {
						// A kept device has its service list followed; its arrival comes back here
						// as a PRDServiceList event.
						context.getResourceManager2().updatePRDServiceListReceiver(device.getDeviceID(), this);
					} else {
						// A device that is gone loses its lists, and connections that touched it
						// are cleared so that connect makes them again when it returns.
						for (Iterator i = serviceLists.keySet().iterator(); i.hasNext();)
							if (((LocalSID) i.next()).getDeviceID().equals(device.getDeviceID()))
								i.remove();
						for (int i = 0; i < connections.size(); i++) {
							LocalSID[] connection = (LocalSID[]) connections.get(i);
							if (connection[2] != null && (device.getDeviceID().equals(connection[2].getDeviceID())
									|| device.getDeviceID().equals(connection[3].getDeviceID())))
								connection[2] = connection[3] = null;
						}
					}
				} else if (event.getInfo() instanceof PRDServiceList) {
					PRDServiceList list = (PRDServiceList) event.getInfo();
					ArrayList services = new ArrayList();
					for (int i = 0; i < list.getPRDServiceListItemList().getNumChild(); i++) {
						PRDServiceListItem item = (PRDServiceListItem) list.getPRDServiceListItemList().getChild(i);
						if (item instanceof PRDService)
							services.add(item);
						else if (item instanceof PRDSubList)
							context.getResourceManager2().updatePRDServiceListReceiver(
									new LocalSID(list.getLocalSID().getDeviceID(), ((PRDSubList) item).getListLocalSID().getServicePartID()), this);
					}
					if (event.infoShouldBeKept())
						serviceLists.put(list.getLocalSID(), services);
					else
						serviceLists.remove(list.getLocalSID());
					// Any list change retries every request; those already made return at once.
					for (int i = 0; i < connections.size(); i++)
						connect((LocalSID[]) connections.get(i));
				}
			}
		}
	}
}
