package ist.palcom.services.location.gps;

import static org.junit.Assert.assertEquals;

import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.services.location.compass.BTCompassTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * GpsDevice in Bluetooth mode reads the sentences of a stand-in receiver on BlueCove's emulator.
 */
public class BTGpsTest {

	@BeforeClass
	public static void emulator() {
		BTCompassTest.emulator();
	}

	@AfterClass
	public static void stopEmulator() {
		BTCompassTest.stopEmulator();
	}

	@Test(timeout = 20000)
	public void sentencesComeOverBluetoothLineByLine() throws Exception {
		String sentence = "$GPGGA,144632.000,5610.3254,N,01011.2733,E,1,07,2.2,140.3,M,,,,0000*0E";
		String url = BTCompassTest.startDevice(new String[] {sentence}, false);
		// the receiver connects on this thread, as a device of its own
		EmulatorTestsHelper.useThreadLocalEmulator();
		final GpsDevice gps = new GpsDevice(new String[] {"0", "bt", url});
		// only the device's threads run: it does not go on the network, where the device of
		// GpsDeviceTest has the same ID
		Thread scheduler = new Thread() {
			public void run() {
				gps.getDeviceContext().getScheduler().run();
			}
		};
		scheduler.setDaemon(true);
		scheduler.start();
		while (gps.gpsService.getValueFunc().getValue("Last NMEA sentence") == null)
			Thread.sleep(20);
		assertEquals(sentence, gps.gpsService.getValueFunc().getValue("Last NMEA sentence").getValue());

		gps.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				((Command) gps.gpsService.getServiceProxy().findItem("Stop GPS Receiver")).invoke();
			}
		});
		while (!gps.gpsService.getValueFunc().getValue("Status").getValue().equals("Stopped"))
			Thread.sleep(20);
	}
}
