package ist.palcom.services.id.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import btspp.TagReader;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * RFIDReader against stand-in readers on BlueCove's emulator, each a Bluetooth device of its own.
 */
public class RFIDReaderTest {

	@BeforeClass
	public static void emulator() {
		System.setProperty("bluecove.stack", "emulator");
		EmulatorTestsHelper.startInProcessServer();
	}

	@AfterClass
	public static void stopEmulator() {
		EmulatorTestsHelper.stopInProcessServer();
	}

	/** Starts a stand-in reader with the given Bluetooth address and waits until it listens. */
	static void startReader(final String address, final String[] tags) throws InterruptedException {
		// Gets either the reader's URL, as a String, or the exception that stopped it, so the
		// caller learns of a failure without waiting for the whole timeout.
		final BlockingQueue started = new LinkedBlockingQueue();
		Thread thread = new Thread() {
			public void run() {
				try {
					EmulatorTestsHelper.useThreadLocalEmulator(null, address);
					TagReader reader = new TagReader(tags, 100);
					started.add(reader.getURL());
					reader.run();
				} catch (Exception e) {
					started.add(e);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		// Only a URL counts as started; an exception or a timeout, which gives null, fails here.
		assertTrue(started.poll(10, TimeUnit.SECONDS) instanceof String);
	}

	/** A reader of the queue's tags as "id - type", as RFIDTest prints them. */
	private static RFIDReader reader(String address, final BlockingQueue seen) throws Exception {
		EmulatorTestsHelper.useThreadLocalEmulator();
		return new RFIDReader("btspp://" + address + ":1;authenticate=false;encrypt=false;master=false", new RFIDObserver() {
			public void seenRFID(TagObject tag) {
				seen.add(tag.getId() + " - " + tag.getTagType());
			}
		});
	}

	@Test(timeout = 20000)
	public void eachTagOfASelectIsReportedWithItsIdInReversedByteOrderAndItsType() throws Exception {
		startReader("0000000000A1", new String[] { "01E0040150A1B2C3D4", "133011223344" });
		BlockingQueue seen = new LinkedBlockingQueue();
		RFIDReader reader = reader("0000000000A1", seen);
		assertTrue(reader.start());
		// In "01E0040150A1B2C3D4" the first byte, 01, is the type 1 and the remaining bytes come
		// out reversed: E0 04 01 50 A1 B2 C3 D4 becomes D4C3B2A1500104E0.
		assertEquals("D4C3B2A1500104E0 - 1", seen.take());
		// Likewise "133011223344" gives the type 0x13, that is 19, and the id 4433221130.
		assertEquals("4433221130 - 19", seen.take());
		// the next select finds them again
		assertEquals("D4C3B2A1500104E0 - 1", seen.take());
		reader.stop();
	}

	@Test(timeout = 20000)
	public void aSelectAnsweredWithTheFailCodeReportsNoTag() throws Exception {
		startReader("0000000000A2", new String[0]);
		BlockingQueue seen = new LinkedBlockingQueue();
		RFIDReader reader = reader("0000000000A2", seen);
		assertTrue(reader.start());
		assertNull(seen.poll(1, TimeUnit.SECONDS));
		reader.stop();
	}

	@Test(timeout = 20000)
	public void aReaderThatIsNotThereIsNotStarted() throws Exception {
		assertEquals(false, reader("0000000000A3", new LinkedBlockingQueue()).start());
	}
}
