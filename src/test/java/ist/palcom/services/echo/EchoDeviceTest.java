/*
 * Runs an echo device and a customer device in one JVM and drives the customer step by step,
 * reading each result from its queue with next. The customer finds the service, connects, sends In
 * twice and gets each value back as Out, then disconnects; a thread on the echo device's scheduler
 * confirms that the service's connection count drops to zero.
 */
package ist.palcom.services.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.CustomerDevice;
import ist.palcom.device.DeviceRunner;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.AbstractService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An EchoDevice and a customer device in one JVM, on loopback: the customer finds "EchoDevice"
 * and its "EchoService", connects, sends In and gets Out back, then disconnects.
 */
public class EchoDeviceTest {

	@BeforeClass
	public static void loopback() {
		// Both devices must be created after these are set, so the class sets them before any
		// test.
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
	}

	@Test
	public void echoesInAsOutUntilDisconnected() throws Exception {
		EchoDevice echo = new EchoDevice(new DeviceID("X:echotest" + DeviceRunner.RUN));
		echo.setName("EchoDevice" + DeviceRunner.RUN);
		DeviceRunner echoRunner = new DeviceRunner(echo);
		CustomerDevice customer = new CustomerDevice("X:echocustomer" + DeviceRunner.RUN);
		customer.start();

		customer.find("EchoDevice" + DeviceRunner.RUN, "EchoService");
		// The first result is the found service's address, the device id followed by "/1".
		assertEquals("X:echotest" + DeviceRunner.RUN + "/1", customer.next());
		assertEquals("connected", customer.next());
		customer.invoke("In", "hello");
		assertEquals("hello", customer.next());
		customer.invoke("In", "");
		// An empty value still makes a round trip and comes back empty.
		assertEquals("", customer.next());

		// the echo service's count of connections goes to 0 when the customer disconnects
		final AbstractService echoService = (AbstractService) echo.getDeviceContext().serviceIterator().next();
		final BlockingQueue done = new LinkedBlockingQueue();
		echo.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// Waiting for 1 first means the 0 that follows is the drop caused by the
				// disconnect, not a count read before the customer connected.
				echoService.waitUntilNumberOfConnectionsIs(1);
				echoService.waitUntilNumberOfConnectionsIs(0);
				done.add("closed");
			}
		});
		customer.disconnect();
		assertEquals("disconnected", customer.next());
		// poll gives null after ten seconds, which fails the comparison.
		assertEquals("closed", done.poll(10, TimeUnit.SECONDS));

		assertTrue(customer.stop());
		assertTrue(echoRunner.stop());
	}
}
