package ist.palcom.services.id.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.DeviceRunner;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.AbstractService;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The device with a stand-in reader at the first address its service polls (none is at the
 * second): it sends out an "rfid-reading" per tag seen.
 */
public class RFIDDeviceTest {

	@BeforeClass
	public static void emulator() {
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
	}

	@AfterClass
	public static void stopEmulator() {
		EmulatorTestsHelper.stopInProcessServer();
	}

	@Test(timeout = 30000)
	public void readingsOfTheReaderAreSentOut() throws Exception {
		// The reader listens at the address the service polls first, which the readings report as
		// ReaderID 0. The expected ids are each tag's bytes after the first, reversed: 30 11 22 33
		// 44 gives 4433221130. The first byte gives the type, 13 hex being 19.
		RFIDReaderTest.startReader("000000000001", new String[] { "01E0040150A1B2C3D4", "133011223344" });
		// the device's threads connect as one Bluetooth device
		EmulatorTestsHelper.useThreadLocalEmulator();
		// Threads this one starts take its emulator stack by default, so every thread of the
		// device shares one Bluetooth address instead of each getting a new one.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());

		RFIDDevice device = new RFIDDevice(new DeviceID("X:rfid" + DeviceRunner.RUN));
		final AbstractService service = (AbstractService) device.getDeviceContext().serviceIterator().next();
		final BlockingQueue readings = new LinkedBlockingQueue();
		// takes the values as each reading is fired, before the next reading sets them
		service.getServiceProxy().addOutCommandReceiver(new PalcomPriorityThread() {
			public void putEvent(Event event) {
				Command c = ((CommandEvent) event).getCommand();
				readings.add(c.getID() + " " + new String(c.getParam("ReaderID").getData()) + " "
						+ new String(c.getParam("Tag").getData()) + " " + new String(c.getParam("TagType").getData()));
			}
		});
		DeviceRunner runner = new DeviceRunner(device);
		try {
			Set seen = new HashSet();
			// A set, because the reader repeats its tags on every select. A timed-out poll adds
			// null, which counts toward the two, so the test then fails its asserts instead of
			// hanging.
			while (seen.size() < 2)
				seen.add(readings.poll(10, TimeUnit.SECONDS));
			assertTrue(seen.toString(), seen.contains("rfid-reading 0 D4C3B2A1500104E0 1"));
			assertTrue(seen.toString(), seen.contains("rfid-reading 0 4433221130 19"));
		} finally {
			// the device leaves its service to be stopped by whoever stops it
			device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
				public void run() {
					try {
						service.stop();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			// The runner is stopped only after the service's stop has been scheduled on the
			// device's own scheduler.
			assertTrue(runner.stop());
		}
	}
}
