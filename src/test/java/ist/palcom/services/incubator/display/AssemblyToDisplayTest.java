package ist.palcom.services.incubator.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.DeviceRunner;
import ist.palcom.mal.LoopbackGroup;
import ist.palcom.device.OutEventListener;
import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.biobelt.BioBeltDevice;
import ist.palcom.services.saturimeter.SaturimeterDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The saturimeter and the bio belt in one JVM with displays, on loopback: the assembly that each
 * device loads finds the displays by the ids its script names and forwards values to their Show.
 */
public class AssemblyToDisplayTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the displays are found by the ends of their IDs, which other test runs on this host also use
	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	/** A display device whose id ends as the scripts name it; what it shows goes to the queue. */
	private static DeviceRunner display(String id, final BlockingQueue shown) {
		DisplayDevice display = new DisplayDevice(new DeviceID("A:displaydevice" + DeviceRunner.RUN + id));
		// Every out event of the display is cast to ValueEvent. Any other event type sent there
		// would throw in this listener.
		display.getDeviceContext().getDeviceIO().addOutEventListener(new OutEventListener() {
			public void outEventReceived(Event event) {
				shown.add(((ValueEvent) event).getValue());
			}
		});
		return new DeviceRunner(display);
	}

	@Test
	public void saturimeterHeartrateIsShownOnTheDisplay() throws Exception {
		File com2 = folder.newFile("com2");
		// The saturimeter reads this file as its serial port. Its BPM=072 arrives at the display
		// as the text "072", leading zero kept.
		Files.write(com2.toPath(), "2008-01-01 12:00:00 SPO2=098 BPM=072 PI=01.2\n".getBytes());
		// Must be set before the SaturimeterDevice is built below.
		System.setProperty("javax.comm.COM2", com2.getPath());
		BlockingQueue shown = new LinkedBlockingQueue();
		DeviceRunner display = display("45ec9546ea6d2d69", shown);
		DeviceRunner saturimeter = new DeviceRunner(new SaturimeterDevice(new DeviceID("A:palcom://" + DeviceRunner.RUN + "Saturimeterdevice")));
		try {
			// A poll that times out gives null, which fails the assertion rather than hanging.
			assertEquals("072", shown.poll(30, TimeUnit.SECONDS));
		} finally {
			// Both devices are stopped even when the assertion fails, so a later test on the same
			// loopback group does not meet them.
			assertTrue(saturimeter.stop());
			assertTrue(display.stop());
		}
	}

	@Test
	public void bioBeltHeartrateAndBreathingrateGoToTwoDisplays() throws Exception {
		BlockingQueue heartrates = new LinkedBlockingQueue();
		BlockingQueue breathingrates = new LinkedBlockingQueue();
		DeviceRunner display1 = display("fc85819e073c7b7d", heartrates);
		DeviceRunner display2 = display("248105805b4accf5", breathingrates);
		DeviceRunner belt = new DeviceRunner(new BioBeltDevice(new DeviceID("A:palcom://" + DeviceRunner.RUN + "BioBeltdevice")));
		try {
			String heartrate = (String) heartrates.poll(30, TimeUnit.SECONDS);
			// Only ranges are checked: heart rates 80 to 89, breathing rates 70 to 79. If a poll
			// times out, matches is called on null and throws, failing the test.
			assertTrue(heartrate, heartrate.matches("8[0-9]"));
			String breathingrate = (String) breathingrates.poll(30, TimeUnit.SECONDS);
			assertTrue(breathingrate, breathingrate.matches("7[0-9]"));
		} finally {
			assertTrue(belt.stop());
			assertTrue(display1.stop());
			assertTrue(display2.stop());
		}
	}
}
