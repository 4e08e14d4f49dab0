/*
 * Runs RASCAL inside the test JVM through StartRascal.main with rascal-test.xml and tests it from
 * both sides. A DatagramSocket on localhost:3001 plays the local device: it sends datagrams framed
 * as RascalMessages to SOCKET_PORT and receives RASCAL's replies. A UDPMediaManager with device ID
 * X:remote plays the remote device; a listener on its own scheduler thread puts every message it
 * receives into the heardByRemote queue. startRascal waits for an Agent's setup to run, then
 * registers the local receiver. It then broadcasts from the remote device until the agent lists
 * technologies for X:remote. The tests then send in one direction and look for the text at the
 * other end, or check media state through the communication helper.
 */
package ist.palcom.services.communication.rascal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.rascal.RascalMessage;
import ist.palcom.rascal.internalevent.StartReceiverRequest;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.comm.RuntimeManager;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.messages.MediaDownNotification;
import ist.palcom.services.communication.rascal.core.messages.RascalXMLFactory;
import ist.palcom.services.communication.rascal.core.notificationevent.MediaDownNE;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts RASCAL as its README line does, with rascal-test.xml: the agent below over two UDP media.
 * The test is the local device (UDP at the socket port and at localhost:3001) and a remote device
 * X:remote on the media.
 */
public class StartRascalTest {

	/**
	 * Port where RASCAL listens for the local device's datagrams.
	 */
	private static final int SOCKET_PORT = 3170;
	private static final URN REMOTE = new URN("X:remote");

	/** The RASCAL agent, made reachable for the test. */
	public static class Agent extends RascalAgent {
		/**
		 * Written in setup on the RASCAL thread and polled from the test thread, hence volatile.
		 */
		static volatile Agent instance;

		protected void setup() {
			super.setup();
			// Set only after super.setup() returns, so a non-null instance means setup has
			// finished.
			instance = this;
		}
	}

	private static DatagramSocket localDevice;
	private static LinkedBlockingQueue<Message> heardByRemote = new LinkedBlockingQueue<Message>();
	private static UDPMediaManager remote;

	@BeforeClass
	public static void startRascal() throws Exception {
		localDevice = new DatagramSocket(3001, InetAddress.getLoopbackAddress());
		// A 200 ms timeout makes receive() return regularly, so the receive loops can check their
		// 5 s deadlines.
		localDevice.setSoTimeout(200);
		Thread rascal = new Thread() {
			public void run() {
				try {
					StartRascal.main(new String[] { "rascal-test.xml" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Daemon threads, so the RASCAL thread and the remote scheduler thread, whose loops never
		// end, do not keep the JVM alive after the tests.
		rascal.setDaemon(true);
		rascal.start();

		final PalcomScheduler scheduler = new PalcomScheduler();
		remote = new UDPMediaManager(scheduler, null);
		remote.setLocalDeviceID("X:remote");
		PalcomPriorityThread listener = new PalcomPriorityThread() {
			public void run() {
				// Runs for the life of the process and puts every received message into the queue
				// that heardByRemote(String) polls.
				while (true)
					heardByRemote.add(((MessageEvent) waitEvent()).getMessage());
			}
		};
		scheduler.scheduleThread(listener);
		remote.registerAsListener(listener);
		Thread remoteDevice = new Thread() {
			public void run() {
				scheduler.run();
			}
		};
		remoteDevice.setDaemon(true);
		remoteDevice.start();

		// Waits at most 100 × 100 ms = 10 s for the agent to appear; the code after this loop
		// relies on Agent.instance being set.
		for (int i = 0; i < 100 && Agent.instance == null; i++)
			Thread.sleep(100);
		// The local device asks RASCAL to listen to the media, and the remote device asks who is
		// there until RASCAL knows it.
		toRascal(null, new StartReceiverRequest(new URL("datagram://127.0.0.1:3001")).getXMLData());
		// Broadcasts for at most 50 × 200 ms = 10 s, stopping as soon as getTechnologies(REMOTE)
		// is non-null.
		for (int i = 0; i < 50 && Agent.instance.getTechnologies(REMOTE) == null; i++) {
			remote.sendBroadcast(new Message("<DQ/>".getBytes("UTF-8")));
			Thread.sleep(200);
		}
	}

	private static void toRascal(URN urn, byte[] data) throws Exception {
		RascalMessage message = new RascalMessage(urn, new Message(data));
		// The array is sized from getTotalLength(), so write() fills it exactly: header nodes
		// first, then the payload.
		byte[] bytes = new byte[message.getTotalLength()];
		message.write(bytes, 0);
		localDevice.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), SOCKET_PORT));
	}

	/**
	 * Waits until a 5 s deadline, passing poll only the time that remains. Messages that do not
	 * contain the text are taken out of the queue and dropped. Returns null when poll times out
	 * with no match.
	 */
	private static Message heardByRemote(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		for (Message m; (m = heardByRemote.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (new String(m.getData(), 0, m.getDataLength()).contains(text))
				return m;
		return null;
	}

	/**
	 * Returns the first MediaInfo in the helper's media list whose protocol equals the given name,
	 * or null if there is none.
	 */
	private static MediaInfo medium(String protocol) {
		CommunicationHelper helper = (CommunicationHelper) RascalMediaManager.communicationService.getHelper(null);
		for (jade.util.leap.Iterator it = helper.getMedia().iterator(); it.hasNext();) {
			MediaInfo media = (MediaInfo) it.next();
			if (media.getProtocol().equals(protocol))
				return media;
		}
		return null;
	}

	@Test
	public void aMessageFromTheNetworkReachesTheLocalDevice() throws Exception {
		// Sent as a broadcast on the media; RASCAL should pass it on to localhost:3001 inside a
		// RascalMessage.
		remote.sendBroadcast(new Message("from remote".getBytes("UTF-8")));
		byte[] buf = new byte[65536];
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				localDevice.receive(packet);
			} catch (java.net.SocketTimeoutException e) {
				// A timeout only means the deadline is checked again.
				continue;
			}
			RascalMessage received = RascalMessage.parse(packet.getData(), 0, packet.getLength());
			Message m = received.getMessage();
			// Other datagrams are skipped; only the matching one is checked, and its URN must be
			// null.
			if (new String(m.getData(), 0, m.getDataLength(), "UTF-8").equals("from remote")) {
				assertNull(received.getURN());
				return;
			}
		}
		throw new AssertionError("nothing reached localhost:3001");
	}

	@Test
	public void aMessageOfTheLocalDeviceGoesOutToTheRemoteDevice() throws Exception {
		// Addressed to REMOTE, so it should reach X:remote's queue.
		toRascal(REMOTE, "to remote".getBytes("UTF-8"));
		assertTrue(heardByRemote("to remote") != null);
	}

	@Test
	public void aMediumThatGoesDownIsReportedOverTheOtherMedium() throws Exception {
		// The local device becomes known by the device information it sends.
		toRascal(REMOTE, new InfoEvent(new PRDDevice(new DeviceID("X:local")), true).getXMLData());
		// The remote device must first have heard device information that names X:local.
		assertTrue(heardByRemote("X:local") != null);

		// The policies prefer datagram while it is up, and select the medium still up when it goes down.
		assertTrue(medium("datagram").isPreferred());
		// Reports the datagram medium as down through the agent itself.
		Agent.instance.notify(new MediaDownNE("datagram"));

		Message notice = heardByRemote("<MediaDownNotification");
		assertTrue(notice != null);
		MediaDownNotification content = (MediaDownNotification) new RascalXMLFactory().createFromXMLData(notice.getData(), 0, notice.getDataLength());
		// The notification gives the adhoc medium's unicast address as the URL to use from now on.
		assertEquals(medium("adhoc").getUnicastAddress(), content.getURL());
		assertFalse(medium("datagram").isUp());
		assertTrue(medium("adhoc").isUp());
		// The preference may switch after the notice arrives, so this waits up to 50 × 100 ms = 5
		// s for it.
		for (int i = 0; i < 50 && !medium("adhoc").isPreferred(); i++)
			Thread.sleep(100);
		assertTrue(medium("adhoc").isPreferred());
		assertFalse(medium("datagram").isPreferred());
	}

	/** A configured medium whose class is missing leaves out only that medium. */
	@Test
	public void theMediaAfterOneThatCannotBeLoadedStillStart() {
		// A medium whose class does not exist is listed before a working UDP medium.
		MediaInfo missing = new MediaInfo();
		missing.setClassName("ist.palcom.mal.udp.NoSuchMediaManager");
		missing.setProtocol("missing");
		MediaInfo udp = new MediaInfo();
		udp.setClassName(UDPMediaManager.class.getName());
		udp.setProtocol("datagram");
		jade.util.leap.List media = new jade.util.leap.ArrayList();
		media.add(missing);
		media.add(udp);
		// The manager must still be built, and must still take a device ID, even though the first
		// medium fails to load.
		RuntimeManager manager = new RuntimeManager(null, media, 100000, 100000);
		manager.setLocalDeviceID("X:other");
		assertEquals("X:other", manager.getLocalDeviceID());
		manager.terminate();
	}
}
