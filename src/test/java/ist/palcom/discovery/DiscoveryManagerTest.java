/*
 * One provider device with an echo service, and one requester device whose Asker thread sends
 * discovery requests straight to the provider's discovery selector. Every reply is parsed and
 * queued. The devices and Asker are shared by all tests: they are started once before the class
 * and stopped after it. ask() puts a request on Asker's queue and waits for the next parsed
 * answer, so answers come back in the order requests are sent. The checks cover the device,
 * service list, connection list, description, selector, status and LocalSID replies, and the lack
 * of an answer for an unknown service.
 */
package ist.palcom.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.DeviceRunner;
import ist.palcom.device.GenericDevice;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.LocalServiceIDReply;
import ist.palcom.resource.descriptor.LocalServiceIDRequest;
import ist.palcom.resource.descriptor.PRDConnectionList;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceFMDescriptionRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.SelectorReply;
import ist.palcom.resource.descriptor.SelectorRequest;
import ist.palcom.resource.descriptor.ServiceStatusReply;
import ist.palcom.resource.descriptor.ServiceStatusRequest;
import ist.palcom.services.AbstractService;
import ist.palcom.services.echo.EchoService;
import ist.palcom.xml.XMLRepresentable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The answers of a device's DiscoveryManager to each kind of request, sent to its discovery
 * selector by another device on loopback.
 */
public class DiscoveryManagerTest {

	/**
	 * The run suffix keeps this provider's ID apart from those of tests running elsewhere on the
	 * machine.
	 */
	private static final DeviceID PROVIDER = new DeviceID("X:disctest" + DeviceRunner.RUN);
	private static GenericDevice provider;
	private static DeviceRunner providerRunner;
	private static EchoService echo;
	private static GenericDevice requester;
	private static DeviceRunner requesterRunner;
	private static Asker asker;

	@BeforeClass
	public static void startDevices() throws Exception {
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
		provider = new GenericDevice(PROVIDER, "Discovered" + DeviceRunner.RUN);
		echo = new EchoService(provider.getDeviceContext());
		provider.getDeviceContext().addServiceAtDeviceLevel(echo);
		echo.start();
		// Status is set before the provider runs, so a status request sees 'A' and "ready".
		echo.setStatus((byte) 'A', "ready");
		providerRunner = new DeviceRunner(provider);
		requester = new GenericDevice(new DeviceID("X:disctester" + DeviceRunner.RUN), "Tester");
		requesterRunner = new DeviceRunner(requester);
		asker = new Asker();
		requester.getDeviceContext().getScheduler().scheduleThread(asker);
	}

	@AfterClass
	public static void stopDevices() throws Exception {
		// Stops Asker before its device, whose runner must then end within the join timeout.
		asker.terminate();
		assertTrue(requesterRunner.stop());
		assertTrue(providerRunner.stop());
	}

	/**
	 * Finds the provider through the resource manager, then sends each request put in its queue
	 * and puts each reply in the answers.
	 */
	private static class Asker extends PalcomPriorityThread {
		/**
		 * Filled by test threads and drained by Asker, one request per event.
		 */
		final BlockingQueue requests = new LinkedBlockingQueue();
		/**
		 * Holds parsed replies, or the exception from parsing one.
		 */
		final BlockingQueue answers = new LinkedBlockingQueue();

		public void run() {
			PointToPointManager p2p = requester.getDeviceContext().getPointToPointManager();
			// Replies to Asker's requests come back to this selector.
			Selector mine = p2p.startReceiving2(this);
			requester.getDeviceContext().getResourceManager2().updatePRDDeviceReceiver(this);
			Selector theirs = null;
			// Blocks until discovery reports this provider, then takes its discovery selector as
			// the destination.
			while (theirs == null) {
				Event e = waitEvent();
				if (e instanceof InfoEvent && ((InfoEvent) e).getInfo() instanceof PRDDevice) {
					PRDDevice d = (PRDDevice) ((InfoEvent) e).getInfo();
					if (d.getDeviceID().equals(PROVIDER))
						theirs = d.getDiscoverySelector();
				}
			}
			// Makes waitEvent return periodically, so queued requests are sent even when no
			// message arrives.
			enablePeriodicEvents(20);
			while (true) {
				Event e = waitEvent();
				// Non-blocking: an empty queue just skips sending for this event.
				XMLRepresentable request = (XMLRepresentable) requests.poll();
				if (request != null)
					p2p.send(new Message(request.getXMLData()), mine, PROVIDER, theirs, false);
				if (e instanceof MessageEvent) {
					Message m = ((MessageEvent) e).getMessage();
					try {
						answers.add(new DiscoveryInfoXMLFactory().createFromXMLData(m.getData(), 0, m.getDataLength()));
					} catch (Exception x) {
						// A reply that fails to parse still reaches the test as an answer, instead
						// of a silent wait.
						answers.add(x);
					}
				}
			}
		}
	}

	private static Object ask(XMLRepresentable request) throws InterruptedException {
		asker.requests.add(request);
		return next();
	}

	private static Object next() throws InterruptedException {
		// A missing answer fails the test after ten seconds rather than hanging.
		Object answer = asker.answers.poll(10, TimeUnit.SECONDS);
		if (answer == null)
			throw new AssertionError("no answer");
		return answer;
	}

	private static LocalSID echoPart() {
		// Only the service part, with no device ID, which is how the replies checked below carry
		// it.
		return new LocalSID(null, echo.getServiceInfo().getLocalSID().getServicePartID());
	}

	@Test
	public void deviceRequestGetsTheDeviceItsServicesAndConnections() throws Exception {
		// One device request yields three answers in turn: device, service list, then connection
		// list.
		InfoEvent device = (InfoEvent) ask(new PRDDeviceRequest());
		assertEquals("Discovered" + DeviceRunner.RUN, ((PRDDevice) device.getInfo()).getName());
		assertTrue(device.infoShouldBeKept());
		PRDServiceList list = (PRDServiceList) ((InfoEvent) next()).getInfo();
		assertEquals(new LocalSID(PROVIDER, null), list.getLocalSID());
		assertEquals("EchoService", ((PRDService) list.getPRDServiceListItem(0)).getName());
		// No connections exist yet on the provider.
		assertEquals(0, ((PRDConnectionList) ((InfoEvent) next()).getInfo()).getNumPRDConnection());
	}

	@Test
	public void serviceRequestsGetDescriptionSelectorStatusAndLocalSID() throws Exception {
		PRDServiceFMDescription sd = (PRDServiceFMDescription) ((InfoEvent) ask(new PRDServiceFMDescriptionRequest(
				echoPart()))).getInfo();
		assertEquals("in", ((Command) sd.createInstance().findItem("In")).getDirection());

		SelectorReply selector = (SelectorReply) ask(new SelectorRequest(echoPart()));
		assertEquals(echo.getSelector(), selector.getSelector());

		ServiceStatusReply status = (ServiceStatusReply) ask(new ServiceStatusRequest(echoPart()));
		assertEquals('A', status.getServiceStatus());
		assertEquals("ready", status.getStatusHelpText());

		// Asked by instance ID, the reply gives back the LocalSID checked against echoPart().
		LocalServiceIDReply id = (LocalServiceIDReply) ask(new LocalServiceIDRequest(echo.getServiceInstanceID()));
		assertEquals(echoPart(), id.getLocalSID());
	}

	@Test
	public void requestAboutAnUnknownServiceIsNotAnswered() throws Exception {
		// Sent without waiting; if it were answered, that answer would come first and fail the
		// check below.
		asker.requests.add(new SelectorRequest(new LocalSID(null, "99")));
		SelectorReply selector = (SelectorReply) ask(new SelectorRequest(echoPart()));
		assertEquals(echoPart(), selector.getLocalSID());
	}
}
