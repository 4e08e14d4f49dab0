/*
 * Runs BlueCove's in-process emulator for the class and serves fixed lines from a LineDevice on an
 * emulated stack of its own. A BTCompass on the test thread connects to that device's URL, reads a
 * heading while its scheduler runs on a second thread, and reports not connected after doStop.
 * startDevice is public static so other Bluetooth tests can reuse it.
 */
package ist.palcom.services.location.compass;

import static org.junit.Assert.assertEquals;

import ist.palcom.palcomthreads.PalcomScheduler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import btspp.LineDevice;

import com.intel.bluetooth.EmulatorTestsHelper;

public class BTCompassTest {

	@BeforeClass
	public static void emulator() {
		// The stack property is set before the in-process server starts, so BlueCove picks the
		// emulator.
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
	}

	@AfterClass
	public static void stopEmulator() {
		EmulatorTestsHelper.stopInProcessServer();
	}

	/** Starts a line device on a Bluetooth device of its own and answers its URL. */
	public static String startDevice(final String[] lines, final boolean crOnly) throws Exception {
		// The one-element array carries the URL out of the runnable and doubles as the monitor for
		// the handoff.
		final String[] url = new String[1];
		EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
			public void run() {
				try {
					LineDevice device = new LineDevice(lines, 20, crOnly);
					// The URL is written and waiters are notified under the lock; the while loop
					// below also covers a URL set before the caller starts waiting.
					synchronized (url) {
						url[0] = device.getURL();
						url.notifyAll();
					}
					// run blocks while it serves lines, so it comes after the URL is published.
					device.run();
				} catch (Exception e) {
					// Runnable cannot throw checked exceptions, so they are wrapped.
					throw new RuntimeException(e);
				}
			}
		});
		synchronized (url) {
			while (url[0] == null)
				url.wait();
		}
		return url[0];
	}

	/**
	 * The timeout bounds the busy loop below, which has no sleep.
	 */
	@Test(timeout = 20000)
	public void readsTheCompassLinesOverBluetooth() throws Exception {
		String url = startDevice(new String[] {"$123,4,5"}, true);
		// the compass connects on this thread, as a device of its own
		EmulatorTestsHelper.useThreadLocalEmulator();
		final PalcomScheduler scheduler = new PalcomScheduler();
		BTCompass compass = new BTCompass(scheduler, url);
		// The connection is made during construction, before the scheduler runs.
		assertEquals(BTCompass.STATUS_BT_CONNECTED, compass.getValueFunc().getValue(BTCompass.BTSTATUS).getValue());
		Thread run = new Thread() {
			public void run() {
				scheduler.run();
			}
		};
		run.start();
		String heading = "";
		while (heading.equals(""))
			heading = (String) compass.getValueFunc().getValue(BTCompass.COMPASSSTRING).getValue();
		// the first character of each line is dropped
		assertEquals("123,4,5", heading);
		compass.doStop();
		assertEquals(BTCompass.STATUS_BT_NOT_CONNECTED, compass.getValueFunc().getValue(BTCompass.BTSTATUS).getValue());
		// join returns only once scheduler.run ends after the stop.
		run.join();
	}
}
