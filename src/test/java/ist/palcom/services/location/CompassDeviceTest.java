package ist.palcom.services.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.device.CustomerDevice;
import ist.palcom.device.DeviceRunner;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;

import org.junit.Test;

/**
 * CompassDevice with its fake compass and a customer device in one JVM, on loopback: the customer
 * gets the headings as "h,p,r"; they stop at "Stop" and go on at "Start".
 */
public class CompassDeviceTest {

	@Test
	public void fakeCompassSendsItsHeadings() throws Exception {
		final CompassDevice compass = new CompassDevice(new String[] {"1"});
		compass.setName("compassdevice" + DeviceRunner.RUN);
		DeviceRunner runner = new DeviceRunner(compass);
		CustomerDevice customer = new CustomerDevice("X:compasscustomer" + DeviceRunner.RUN);
		customer.start();
		customer.find("compassdevice" + DeviceRunner.RUN, "Compass Service");
		assertTrue(((String) customer.next()).startsWith("X:compassdevice/"));
		assertEquals("connected", customer.next());

		String first = (String) customer.next();
		// The first heading is whole, and pitch and roll are 0.
		assertTrue(first, first.matches("\\d+\\.0,0\\.0,0\\.0"));
		double h = Double.parseDouble(first.substring(0, first.indexOf(',')));
		// The fake compass raises the heading by 1 per message.
		assertEquals((h + 1) + ",0.0,0.0", customer.next());

		invoke(compass, "Stop");
		invoke(compass, "Start");
		// After Stop and Start, the heading goes on from where it was instead of starting over.
		double next = Double.parseDouble(((String) customer.next()).split(",")[0]);
		assertTrue(next > h + 1);
		// the device runs while its compass sends
		invoke(compass, "Stop");
		assertTrue(customer.stop());
		assertTrue(runner.stop());
	}

	/** Invokes an in command of the compass service on its own proxy, as a connected customer would. */
	static void invoke(final CompassDevice compass, final String command) {
		// Runs on the compass device's scheduler, where its proxy is used.
		compass.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				((Command) compass.compassService.getServiceProxy().findItem(command)).invoke();
			}
		});
	}
}
