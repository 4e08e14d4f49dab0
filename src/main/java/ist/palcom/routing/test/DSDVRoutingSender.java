/*
 * Runs a DSDV test node that builds the same routing stack as the receiver, starts discovery and
 * resource management, and watches discovery information for a device named as the DSDV test
 * receiver. Once that device and then its service list are seen, a separate thread sends the text
 * testdsdv to the service's device every five seconds. Setup, discovery watching and sending each
 * run as their own threads on one scheduler and share the outer class fields.
 */
package ist.palcom.routing.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.routing.util.AbstractRoutingManager;
import ist.palcom.routing.util.DSDVRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;

public class DSDVRoutingSender {

	private MediaManager mediaManager;
	private AbstractRoutingManager routingManager;
	private PointToPointManager pointToPointManager;

	private DiscoveryManager discoveryManager;
	private ResourceManager resourceManager;

	private PRDDevice deviceInfo;

	private final PalcomScheduler scheduler;

	public DSDVRoutingSender() {
		this.scheduler = new PalcomScheduler();

		PalcomThread t = new PalcomPriorityThread() {
			@Override
			public void run() {
				mediaManager = new UDPMediaManager(scheduler, null);

				DeviceID receiverDeviceID = new DeviceID("X:device_10.11.23.191:3000");
				routingManager = new DSDVRoutingManager(scheduler, mediaManager, new RoutingPubSubManager(scheduler, mediaManager), new URN(receiverDeviceID.toString()));
				CommunicationManager comManager = new CommunicationManager(scheduler, routingManager);
				pointToPointManager = new PointToPointManager(comManager);

				System.out.println("DSDV SenderURN: " + receiverDeviceID);

				deviceInfo = new PRDDevice(receiverDeviceID);
				deviceInfo.setName("DSDV Test Sender Service");

				discoveryManager = new DiscoveryManager(scheduler, pointToPointManager, comManager, deviceInfo);
				resourceManager = new ResourceManager(scheduler, pointToPointManager, comManager, deviceInfo);

				discoveryManager.start();
				resourceManager.start();


				System.out.println("Looking for DSDV receiver service");

				PalcomThread infoThread = new DiscoveryThread();

				// The discovery thread is registered for device information before it is
				// scheduled; those events drive the matching in DiscoveryThread.
				resourceManager.updatePRDDeviceReceiver(infoThread);

				scheduler.scheduleThread(infoThread);

			}
		};

		scheduler.scheduleThread(t);

		scheduler.run();
	}

	/**
	 * Matches in two steps using receiver. While receiver is null, a PRDDevice whose name starts
	 * with DSDV Test Receiver is stored, and a service-list subscription is made for it. While
	 * receiver is set, the next PRDServiceList completes the match. Events without a LocalSID, or
	 * whose device ID lacks the X:device_ prefix, are skipped.
	 */
	private class DiscoveryThread extends PalcomPriorityThread {

		@Override
		public void run() {

			PRDDevice receiver = null;

			while(true) {
				// Every event is cast to InfoEvent, so this thread must only be handed discovery
				// information.
				InfoEvent event = (InfoEvent) waitEvent();
				if (event.getInfo().getLocalSID() == null)
					continue;
				DeviceID deviceID = event.getInfo().getLocalSID().getDeviceID();
				if (!deviceID.toString().startsWith("X:device_"))
					continue;

				if (event.getInfo() instanceof PRDDevice && receiver == null) {
					PRDDevice info = (PRDDevice) event.getInfo();
					if (info.getName().startsWith("DSDV Test Receiver")) {
						System.out.println("111");
						resourceManager.updatePRDServiceListReceiver(new LocalSID(info.getDeviceID(), null), this);				
						receiver = info;
					}
				} else if (event.getInfo() instanceof PRDServiceList && receiver != null) {
					System.out.println("222");
					PRDServiceList list = (PRDServiceList) event.getInfo();
					if (list.getPRDServiceListItem(0) instanceof PRDService) {
						PRDService serviceInfo = (PRDService)list.getPRDServiceListItem(0);
						receiverFound(receiver, serviceInfo);
					}
					// Resetting to null lets a later device announcement start a new match, even
					// when the first list item is not a PRDService.
					receiver = null;
				}
			}
		}

	}

	/**
	 * Takes the target device ID from the service's LocalSID and the target selector from the
	 * device's discovery selector. It then schedules a thread that sends once per pass and waits
	 * for one 5000 ms periodic event before the next pass. Each call starts its own sending loop.
	 */
	private void receiverFound(PRDDevice device, PRDService service) {

		final DeviceID receiverDeviceID = service.getLocalSID().getDeviceID();
		final Selector receiverSelector = device.getDiscoverySelector();

		System.out.println("DSDV receiver found: " + device.getDeviceID() + " - Service: " + service.getLocalSID());

		PalcomThread t = new PalcomPriorityThread() {
			@Override
			public void run() {
				while (true) {
					// A new Message is built on each pass from the bytes of testdsdv in the
					// platform default charset, which the receiver decodes the same way.
					byte[] data = ("testdsdv").getBytes();
					Message m = new Message(data, 0, data.length);

					System.out.println("Sending testdsdv to " + receiverDeviceID.toString());

					pointToPointManager.send(m, deviceInfo.getDiscoverySelector(), receiverDeviceID, receiverSelector, false);
					enablePeriodicEvents(5000L);
					waitEvent();
					disablePeriodicEvents();
				}
			}
		};

		scheduler.scheduleThread(t);
	}

	public static void main(String[] args) {
		new DSDVRoutingSender();
	}
}
