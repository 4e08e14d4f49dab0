/*
 * Builds a GoogleEarthDevice whose KML file lies in a temporary folder, with the shipped templates
 * copied beside it, and sends it three photos through its NewPhoto command. Each photo must be
 * stored as a file, and the KML must gain a placemark for each photo whose coordinate can be read.
 * newPhoto runs the command on the device's scheduler and polls for the stored file, and the test
 * then polls the KML before reading it.
 */
package ist.palcom.services.googleearth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.DeviceRunner;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device with the shipped KML templates, given photos as NewPhoto commands.
 */
public class GoogleEarthDeviceTest {

	/**
	 * Gives each test a new folder that is removed afterwards, so stored photos and the KML do not
	 * leak between runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Invokes NewPhoto on the service, as a message from a customer would, and waits until the
	 * photo is stored.
	 */
	private static void newPhoto(GoogleEarthDevice device, final byte[] photo, final String coordinate, File stored) throws Exception {
		GoogleEarthService found = null;
		// The loop keeps the last GoogleEarthService it meets; without one, service stays null and
		// the command cannot be found.
		for (Iterator i = device.getDeviceContext().serviceIterator(); i.hasNext();) {
			Object service = i.next();
			if (service instanceof GoogleEarthService)
				found = (GoogleEarthService) service;
		}
		final GoogleEarthService service = found;
		// The command is set up and invoked on the device's scheduler, as a customer's message
		// would be.
		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				Command c = (Command) service.getServiceProxy().findItem("NewPhoto");
				c.getParam("Photo").setData(photo);
				c.getParam("Coordinate").setData(coordinate.getBytes());
				c.invoke();
			}
		});
		// Polls up to 100 times with 50 ms pauses, about five seconds, and returns either way,
		// leaving the check of the file to the caller.
		for (int i = 0; i < 100 && !stored.exists(); i++)
			Thread.sleep(50);
	}

	@Test
	public void photosAreStoredAndPlacedInTheKmlAPhotoWithAMalformedCoordinateIsNot() throws Exception {
		File kml = new File(folder.getRoot(), "photos.kml");
		// The templates go next to the KML path with the suffixes ".template" and
		// ".template.photo", which is where the device reads them.
		Files.copy(Paths.get("res/palcom-photos.kml.template"), Paths.get(kml + ".template"));
		Files.copy(Paths.get("res/palcom-photos.kml.template.photo"), Paths.get(kml + ".template.photo"));
		GoogleEarthDevice device = new GoogleEarthDevice(new DeviceID("X:googleearth" + DeviceRunner.RUN), new String[] { kml.getPath() });
		// Building the device already writes the KML from the template, with an empty document
		// named Photos.
		assertTrue(new String(Files.readAllBytes(kml.toPath())).contains("<Document><name>Photos</name></Document>"));
		DeviceRunner runner = new DeviceRunner(device);
		try {
			File[] stored = new File[3];
			for (int i = 0; i < stored.length; i++)
				stored[i] = new File(folder.getRoot(), "ge-photo-" + i + ".jpg");
			newPhoto(device, new byte[] { 1, 2, 3 }, "42 15.41 N, 83 29.09 W", stored[0]);
			newPhoto(device, new byte[] { 4 }, "somewhere", stored[1]);
			newPhoto(device, new byte[] { 5, 6 }, "33 52.5 S, 151 12.6 E", stored[2]);
			// The KML may be updated after the third file appears, so this waits until its
			// longitude 151 shows up.
			for (int i = 0; i < 100 && !new String(Files.readAllBytes(kml.toPath())).contains("151"); i++)
				Thread.sleep(50);
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(stored[0].toPath()));
			// the photo with the malformed coordinate is stored, but left out of the KML
			assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(stored[1].toPath()));
			assertArrayEquals(new byte[] { 5, 6 }, Files.readAllBytes(stored[2].toPath()));
			String text = new String(Files.readAllBytes(kml.toPath()));
			// Three photos give two placemarks, as the one at "somewhere" is left out.
			assertEquals(2, text.split("<Placemark>").length - 1);
			assertTrue(text, text.contains("<img src=\"" + stored[0].getAbsolutePath() + "\""));
			// 42 15.41 N gives 42 + 15.41/60 = 42.256833..., and 83 29.09 W gives -(83 + 29.09/60)
			// = -83.484833...; the longitude is written first.
			assertTrue(text, text.contains("<coordinates>-83.48483333333333,42.25683333333333</coordinates>"));
			assertTrue(text, text.contains("<coordinates>151.21,-33.875</coordinates>"));
			// The name gives latitude, then longitude, both signed, so south shows as negative
			// degrees north.
			assertTrue(text, text.contains("<name>-33.875 degrees north, 151.21 degrees east</name>"));
		} finally {
			assertTrue(runner.stop());
		}
	}
}
