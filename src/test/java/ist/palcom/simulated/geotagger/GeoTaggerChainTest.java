package ist.palcom.simulated.geotagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ist.palcom.assembly.commandline.CommandLineAssemblerTest;
import ist.palcom.device.DeviceRunner;
import ist.palcom.mal.LoopbackGroup;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.SimulatedDeviceGUI;
import ist.palcom.simulated.device.factory.AbstractDeviceFactory;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import org.junit.Assume;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Camera, GPS, laptop and server started by the factory in one JVM, on loopback, as Main starts
 * them: once the laptop's assembly has connected the four services, a photo taken after the GPS
 * has moved is stored at the server with the GPS position in it. Needs a display (Xvfb).
 */
public class GeoTaggerChainTest {

	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void storesThePhotoWithThePosition() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		AbstractDeviceFactory factory = new AbstractDeviceFactory(GeoTaggerFactory.class.getResource("devicetypes.txt"), folder.getRoot()) {
		};
		String prefix = "X:chain" + DeviceRunner.RUN + "-";
		SimulatedDeviceGUI laptop = factory.createAndStartDevice(new DeviceID(prefix + "laptop"), "Laptop" + DeviceRunner.RUN, LaptopGUI.class.getName());
		// Set up before the other three devices start, so no binding of the four proxies is
		// missed.
		BlockingQueue bound = CommandLineAssemblerTest.awaitProxies(laptop.getDevice(), 4);
		SimulatedDeviceGUI camera = factory.createAndStartDevice(new DeviceID(prefix + "camera"), "Camera" + DeviceRunner.RUN, CameraDeviceGUI.class.getName());
		SimulatedDeviceGUI gps = factory.createAndStartDevice(new DeviceID(prefix + "gps"), "GPS" + DeviceRunner.RUN, GPSDeviceGUI.class.getName());
		SimulatedDeviceGUI server = factory.createAndStartDevice(new DeviceID(prefix + "server"), "Server" + DeviceRunner.RUN, BackendServerDeviceGUI.class.getName());
		// All four proxies must be bound within 30 s.
		assertEquals("bound", bound.poll(30, TimeUnit.SECONDS));

		((GPSDevice) gps.getDevice()).move(100, -10);
		// The server window's first component is a scroll pane around the list of stored photos; a
		// layout change breaks this path.
		ListModel photos = ((JList) ((JScrollPane) server.getGUI().getContentPane().getComponent(0)).getViewport().getView()).getModel();
		// the position and the photo reach the stuffer from two devices: photos are taken until one
		// has come after the position
		String stored = "";
		// Up to 20 photos, 500 ms apart, about 10 s in all.
		for (int i = 0; i < 20 && !stored.contains("55 42.600N, 13 18.000E"); i++) {
			((CameraDevice) camera.getDevice()).takePhoto();
			Thread.sleep(500);
			// The newest entry is the last; an empty list gives "".
			stored = photos.getSize() == 0 ? "" : (String) photos.getElementAt(photos.getSize() - 1);
		}
		assertTrue(stored, stored.endsWith(": [55 42.600N, 13 18.000E]"));

		// Each device must be running before it is stopped and not after.
		for (int i = 0; i < factory.getNumberOfDevices(); i++) {
			DeviceID id = factory.getDeviceDescriptor(i).deviceID;
			assertTrue(factory.deviceIsRunning(id));
			factory.stopDevice(id);
			assertFalse(factory.deviceIsRunning(id));
		}
	}
}
