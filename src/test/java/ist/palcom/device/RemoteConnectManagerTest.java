/*
 * A third GenericDevice uses RemoteConnectHelper to connect a CustomerDevice's service to an
 * EchoDevice's service. The customer then sends a command to the echo and reads it back. Finally
 * the third device disconnects the pair through its RemoteConnectManager. Each step waits on the
 * customer's queue or a result queue, and all three devices must stop within their join timeouts.
 */
package ist.palcom.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.services.echo.EchoDevice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A third device connects a customer service to the echo service of two other devices; commands
 * then flow between those two; and it disconnects them.
 */
public class RemoteConnectManagerTest {

	@BeforeClass
	public static void loopback() {
		// Set before any device is created in the test, so every device here starts with these
		// addresses.
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
	}

	@Test
	public void thirdPartyConnectsAndDisconnectsTwoServices() throws Exception {
		EchoDevice echo = new EchoDevice(new DeviceID("X:rctest-echo" + DeviceRunner.RUN));
		DeviceRunner echoRunner = new DeviceRunner(echo);
		CustomerDevice customer = new CustomerDevice("X:rctest-customer" + DeviceRunner.RUN);
		customer.start();
		final GenericDevice third = new GenericDevice(new DeviceID("X:rctest-third" + DeviceRunner.RUN), "Third");
		DeviceRunner thirdRunner = new DeviceRunner(third);

		LocalSID echoLocalSID = new LocalSID(new DeviceID("X:rctest-echo" + DeviceRunner.RUN), "1");
		// Pairs the echo service's LocalSID with the customer service's own LocalSID.
		final PRDConnection connection = new PRDConnection(echoLocalSID, customer.service.getServiceInfo().getLocalSID());
		final BlockingQueue result = new LinkedBlockingQueue();
		third.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// doConnect's boolean result is handed to the test thread through the queue.
				result.add(Boolean.valueOf(new RemoteConnectHelper(third.getDeviceContext()).doConnect(connection, 1000,
						10000)));
			}
		});
		// The customer's "connected" is read before the helper's result.
		assertEquals("connected", customer.next());
		assertEquals(Boolean.TRUE, result.poll(10, TimeUnit.SECONDS));
		customer.invoke("In", "via a third party");
		// The echo service returns the command, so the same value comes back through the
		// customer's CommandEvent.
		assertEquals("via a third party", customer.next());

		third.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				try {
					third.getDeviceContext().getRemoteConnectManager().requestDisconnect(connection);
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		});
		// The customer sees its proxy turn inactive without having asked for it.
		assertEquals("disconnected", customer.next());

		assertTrue(thirdRunner.stop());
		assertTrue(customer.stop());
		assertTrue(echoRunner.stop());
	}
}
