/*
 * Builds an AbstractDeviceFactory on the GeoTagger device types resource and a temporary
 * directory. It checks the listed device types, the error messages for an unknown type or ID, and
 * that devices, scenarios and scenario membership written by one factory are read back by a new
 * factory on the same directory. Each test gets its own empty folder.
 */
package ist.palcom.simulated.device.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.DeviceDescriptor;
import ist.palcom.simulated.geotagger.GeoTaggerFactory;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device types read from the GeoTagger types file, and devices and scenarios that a new
 * factory on the same directory finds again.
 */
public class AbstractDeviceFactoryTest {

	/**
	 * A fresh folder for each test, so no devices or scenarios carry over from one test to the
	 * next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The empty body makes an anonymous subclass; every factory in the tests reads the same types
	 * resource and keeps its data in the given directory.
	 */
	private AbstractDeviceFactory factory(File directory) {
		return new AbstractDeviceFactory(GeoTaggerFactory.class.getResource("devicetypes.txt"), directory) {
		};
	}

	@Test
	public void listsTheTypesAndRefusesOthers() throws Exception {
		AbstractDeviceFactory factory = factory(folder.getRoot());
		List<String> types = factory.getDeviceGUIClassNames();
		// Types come back in file order, so index 0 is the camera.
		assertEquals("ist.palcom.simulated.geotagger.CameraDeviceGUI", types.get(0));
		assertTrue(types.contains("ist.palcom.simulated.geotagger.BackendServerDeviceGUI"));
		// Class.forName throws if a listed name does not load, which fails the test.
		for (String type : types) {
			Class.forName(type);
		}
		try {
			// With an empty type name, the message has nothing between "type" and the period.
			factory.createAndStartNewDevice("");
			fail();
		} catch (DeviceFactoryException e) {
			assertEquals("There is no device type .", e.getMessage());
		}
		try {
			factory.startDevice(new DeviceID("X:none"));
			fail();
		} catch (DeviceFactoryException e) {
			assertEquals("There is no device with the ID X:none.", e.getMessage());
		}
		// The failed calls left no device behind.
		assertEquals(0, factory.getNumberOfDevices());
	}

	@Test
	public void keepsDevicesAndScenariosAcrossRestarts() throws Exception {
		AbstractDeviceFactory factory = factory(folder.getRoot());
		DeviceDescriptor gps = new DeviceDescriptor(new DeviceID("X:gps"));
		// The comma in this name and the camera's empty name check that odd names survive saving
		// and reading back.
		gps.name = "My GPS, the old one";
		gps.type = "ist.palcom.simulated.geotagger.GPSDeviceGUI";
		factory.createDevice(gps);
		DeviceDescriptor camera = new DeviceDescriptor(factory.getNewDeviceID());
		camera.name = "";
		camera.type = "ist.palcom.simulated.geotagger.CameraDeviceGUI";
		factory.createDevice(camera);
		factory.createScenario("Trip, day 1");
		factory.createScenario("Empty");
		factory.addDeviceToScenario(camera.deviceID, "Trip, day 1");
		factory.addDeviceToScenario(gps.deviceID, "Trip, day 1");
		// gps is added a second time; after reload the iterator still yields it only once.
		factory.addDeviceToScenario(gps.deviceID, "Trip, day 1");

		// A new factory on the same directory sees only what the first one stored.
		factory = factory(folder.getRoot());
		assertEquals(2, factory.getNumberOfDevices());
		assertEquals("My GPS, the old one", factory.getDeviceDescriptor(new DeviceID("X:gps")).name);
		assertEquals("", factory.getDeviceDescriptor(camera.deviceID).name);
		assertEquals(camera.type, factory.getDeviceDescriptor(camera.deviceID).type);
		// A device that was created but never started is not running after reload.
		assertFalse(factory.deviceIsRunning(camera.deviceID));
		assertEquals(2, factory.getNumberOfScenarios());
		assertEquals("Trip, day 1", factory.getScenarioName(0));
		assertTrue(factory.scenarioExists("Empty"));
		Iterator<DeviceID> ids = factory.getDeviceIDIterator("Trip, day 1");
		// Members come back in the order they were first added: camera, then gps.
		assertEquals(camera.deviceID, ids.next());
		assertEquals(gps.deviceID, ids.next());
		assertFalse(ids.hasNext());
		// An unknown scenario yields an empty iterator, not an exception.
		assertFalse(factory.getDeviceIDIterator("None").hasNext());

		factory.deleteDevice(camera.deviceID);
		factory.removeDeviceFromScenario(gps.deviceID, "Trip, day 1");
		factory.deleteScenario("Empty");
		// Reloading again checks that the delete and remove calls were stored too.
		factory = factory(folder.getRoot());
		assertEquals(1, factory.getNumberOfDevices());
		assertNull(factory.getDeviceDescriptor(camera.deviceID));
		assertEquals(1, factory.getNumberOfScenarios());
		assertFalse(factory.getDeviceIDIterator("Trip, day 1").hasNext());
	}
}
