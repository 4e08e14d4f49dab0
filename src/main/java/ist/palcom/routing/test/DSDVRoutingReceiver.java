/*
 * Runs a DSDV test node that prints the header fields of each incoming message whose payload is
 * the text testdsdv. It first builds a UDP media, DSDV routing, communication and point-to-point
 * stack inside one scheduled thread, then announces a device and a single service through
 * discovery. All setup happens on that thread, so the fields are assigned only once it runs; the
 * scheduler is started after the thread is queued.
 */
package ist.palcom.routing.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.AbstractRoutingManager;
import ist.palcom.routing.util.DSDVRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;

public class DSDVRoutingReceiver {

	private MediaManager mediaManager;
	private AbstractRoutingManager routingManager;
	private PointToPointManager pointToPointManager;
	private DiscoveryManager discoveryManager;

	private final PalcomScheduler scheduler;

	public DSDVRoutingReceiver() {
		this.scheduler = new PalcomScheduler();

		PalcomThread t = new PalcomPriorityThread() {
			@Override
			public void run() {
				mediaManager = new UDPMediaManager(scheduler, null);

				DeviceID receiverDeviceID = new DeviceID("X:device_10.11.23.191:2000");
				// The routing manager takes the local device ID as its URN, and the communication
				// and point-to-point layers are stacked on top of it in that order.
				routingManager = new DSDVRoutingManager(scheduler, mediaManager, new RoutingPubSubManager(scheduler, mediaManager), new URN(receiverDeviceID.toString()));
				CommunicationManager comManager = new CommunicationManager(scheduler, routingManager);
				pointToPointManager = new PointToPointManager(comManager);

				System.out.println("DSDV ReceiverURN: " + receiverDeviceID.toString());

				PRDDevice deviceInfo = new PRDDevice(receiverDeviceID);
				deviceInfo.setName("DSDV Test Receiver Service");

				// Registers this thread as the receiver of point-to-point messages before
				// discovery starts, so incoming message events reach the waitEvent loop below.
				pointToPointManager.startReceiving2(this);

				discoveryManager = new DiscoveryManager(scheduler, pointToPointManager, comManager, deviceInfo);

				PRDServiceList serviceList = new PRDServiceList(new LocalSID(deviceInfo.getDeviceID(), null));
				// The device announces exactly one service, with LocalSID suffix test; the sender
				// reads only the first item of this list.
				PRDService serviceInfo = new PRDService("Receiver", new LocalSID(deviceInfo.getDeviceID(), "test"), (byte)'1', false, false, "P1", false, null, null);
				serviceList.addPRDService(serviceInfo);
				discoveryManager.updateLocalServiceList(serviceList);

				discoveryManager.start();


				System.out.println("Waiting for incoming messages");

				while (true) {
					Event event = waitEvent();

					if (event instanceof MessageEvent) {
						MessageEvent e = (MessageEvent) event;
						Message message = e.getMessage();

						// The message is written into a byte array of its full length and parsed
						// again; the payload comes from the parsed copy, while the header fields
						// printed below come from the original message.
						byte[] array = new byte[message.getTotalLength()];
						message.write(array, 0);

						Message sm = Message.parse(array, 0, array.length);
						String msg = new String(sm.getData());

						if (msg.equals("testdsdv")) {
							System.out.println("Recieved test DSDV message");
							System.out.println("- Sender device ID: " + message.getSenderDeviceID());
							System.out.println("- Receiver device ID: " + message.getReceiverDeviceID());
							System.out.println("- Sender URL: " + message.getSenderURL());
							System.out.println("- Receiver URL: " + message.getReceiverURL());
							System.out.println();
						}
					}
				}
			}

		};

		scheduler.scheduleThread(t);

		scheduler.run();

	}


	public static void main(String[] args) {		
		new DSDVRoutingReceiver();

	}



}
