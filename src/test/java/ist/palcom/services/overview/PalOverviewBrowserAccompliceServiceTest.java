/*
 * Runs an accomplice device carrying a PalOverviewBrowserAccompliceService, an EchoDevice, and a
 * customer connected to it, all in one JVM on multicast loopback, and checks the hgraph mirror the
 * overview builds of the echo device. look reads the mirror on the thread that changes it, and
 * await repeats look until the node's description matches. With a display, a
 * VisualizationManagerService tied to the accomplice must show the same mirror as windows. After
 * the customer and echo stop, the mirror keeps the node, its service and its connection with
 * alive=false.
 */
package ist.palcom.services.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.CustomerDevice;
import ist.palcom.device.DeviceRunner;
import ist.palcom.device.GenericDevice;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Value;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.echo.EchoDevice;
import ist.palcom.visualization.engines.swing.widgets.custom.PalDeviceWindow;
import ist.palcom.visualization.hgraphproxy.ConnectionHgraphProxy;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;
import ist.palcom.visualization.manager.VisualizationManager;
import ist.palcom.visualization.manager.VisualizationManagerService;

import java.awt.GraphicsEnvironment;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The overview accomplice beside an EchoDevice and a customer connected to it, in one JVM on
 * loopback.
 */
public class PalOverviewBrowserAccompliceServiceTest {

	/**
	 * Serves both as the node name that find searches for and as the device that connection ends
	 * are matched against in describe.
	 */
	static final String ECHO = "X:ovecho" + DeviceRunner.RUN;

	@BeforeClass
	public static void loopback() {
		// Set before any device is created so discovery goes over a multicast group on the local
		// host.
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
	}

	/**
	 * What the node named name below root shows, read where the hgraph changes: in the device's
	 * own scheduler, or without a device in the Swing event thread, where the browser runs.
	 */
	static String look(AbstractDevice device, final IHgraphNode root, final String name) throws Exception {
		// The queue hands the description from the scheduler or Swing thread back to the test
		// thread.
		final BlockingQueue seen = new LinkedBlockingQueue();
		// With no device, the tree is read on the Swing event thread; invokeAndWait blocks until
		// that read is done.
		if (device == null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					seen.add(describe(find(root, name)));
				}
			});
		} else {
			device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
				public void run() {
					seen.add(describe(find(root, name)));
				}
			});
		}
		return (String) seen.poll(10, TimeUnit.SECONDS);
	}

	/**
	 * Depth-first search in preorder that returns the first node with that name, or null if none
	 * matches.
	 */
	static IHgraphNode find(IHgraphNode root, String name) {
		if (root.getNodeName().equals(name))
			return root;
		for (Iterator i = root.getChildIterator(); i.hasNext();) {
			IHgraphNode n = find((IHgraphNode) i.next(), name);
			if (n != null)
				return n;
		}
		return null;
	}

	/** A mirrored device: its name, whether alive, its services and the connections to it. */
	static String describe(IHgraphNode dev) {
		// Gives "" while the node is not mirrored yet, so await keeps polling.
		if (dev == null)
			return "";
		// The result reads, for example, "EchoDevice<RUN> alive=true service=1 connection=1": the
		// name, the alive flag, each child service, and each matching connection.
		String s = ((DeviceWindowHgraphProxy) dev).getName() + " alive=" + ((DeviceWindowHgraphProxy) dev).getIsAlive();
		for (Iterator i = dev.getChildIterator(); i.hasNext();)
			s += " service=" + ((IHgraphNode) i.next()).getNodeName();
		// Connections are siblings of the device node under its parent; only those whose first end
		// is ECHO are listed, by that end's service.
		for (Iterator i = dev.getNodeParent().getChildIterator(); i.hasNext();) {
			Object n = i.next();
			if (n instanceof ConnectionHgraphProxy && ((ConnectionHgraphProxy) n).getLocalSID1Dev().equals(ECHO))
				s += " connection=" + ((ConnectionHgraphProxy) n).getLocalSID1Ser();
		}
		return s;
	}

	static String await(AbstractDevice device, IHgraphNode root, String expected) throws Exception {
		String s = "";
		// Sleeps before each look, up to 100 × 200 ms = 20 s, and returns the last description so
		// a mismatch shows what was seen.
		for (int i = 0; i < 100 && !s.equals(expected); i++) {
			Thread.sleep(200);
			s = look(device, root, ECHO);
		}
		return s;
	}

	@Test
	public void mirrorsDeviceServiceAndConnectionAndTheDeviceGoing() throws Exception {
		GenericDevice acc = new GenericDevice(new DeviceID("X:ovacc" + DeviceRunner.RUN), "accdevice");
		// The overview is added at device level and started before the runner starts the device.
		PalOverviewBrowserAccompliceService overview = new PalOverviewBrowserAccompliceService(acc.getDeviceContext());
		acc.getDeviceContext().addServiceAtDeviceLevel(overview);
		overview.start();
		DeviceRunner accRunner = new DeviceRunner(acc);
		EchoDevice echo = new EchoDevice(new DeviceID(ECHO));
		echo.setName("EchoDevice" + DeviceRunner.RUN);
		DeviceRunner echoRunner = new DeviceRunner(echo);
		CustomerDevice customer = new CustomerDevice("X:ovcustomer" + DeviceRunner.RUN);
		customer.start();
		customer.find("EchoDevice" + DeviceRunner.RUN, "EchoService");
		// The customer reports the found service address first and then "connected", in that
		// order.
		assertEquals(ECHO + "/1", customer.next());
		assertEquals("connected", customer.next());

		String alive = "EchoDevice" + DeviceRunner.RUN + " alive=true service=1 connection=1";
		assertEquals(alive, await(acc, overview, alive));

		VisualizationManagerService viz = null;
		// The browser half runs only where a window can be shown.
		if (!GraphicsEnvironment.isHeadless()) {
			// The browser connected to the accomplice gets the same mirror, as windows.
			GenericDevice vizDevice = new GenericDevice(new DeviceID("X:ovviz" + DeviceRunner.RUN), "vizdevice");
			viz = new VisualizationManagerService(vizDevice.getDeviceContext(), acc.getDeviceInfo().getDeviceID());
			vizDevice.getDeviceContext().addServiceAtDeviceLevel(viz);
			viz.start();
			new DeviceRunner(vizDevice);
			assertEquals(alive, await(null, viz, alive));
			IHgraphNode dev = find(viz, ECHO);
			assertTrue(((PalDeviceWindow) ((DeviceWindowHgraphProxy) dev).getWidget()).isShowing());
			// The device came with the sync reply, which ends the mirror node's syncing.
			IHgraphNode mirror = find(viz, acc.getDeviceInfo().getDeviceID().getString());
			for (Iterator i = mirror.getValueFunc().valueIterator(); i.hasNext();)
				assertFalse(VisualizationManager.CMD_SYNC.equals(((Value) i.next()).getValue()));
		}

		// The customer stops before echo, so the connection is mirrored as it was and only alive
		// changes.
		assertTrue(customer.stop());
		assertTrue(echoRunner.stop());
		String gone = "EchoDevice" + DeviceRunner.RUN + " alive=false service=1 connection=1";
		// Going away flips alive to false but keeps the service and connection in the mirror.
		assertEquals(gone, await(acc, overview, gone));
		if (viz != null)
			assertEquals(gone, await(null, viz, gone));
		// The overview's threads run as long as its program; stopping the device ends its traffic.
		accRunner.stop();
	}
}
