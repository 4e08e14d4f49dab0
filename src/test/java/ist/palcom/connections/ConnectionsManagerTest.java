package ist.palcom.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceRunner;
import ist.palcom.device.GenericDevice;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.services.AbstractService;
import ist.palcom.services.echo.EchoDevice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A customer device that opens a connection with its ConnectionsManager, and the provider's end of
 * it: a customer that connects again from the same end, and one reported gone.
 */
public class ConnectionsManagerTest {

	@BeforeClass
	public static void loopback() {
		// Set before any device starts, so the devices of this test stay on loopback and a local
		// multicast group.
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
	}

	private static Object next(BlockingQueue seen) throws InterruptedException {
		// A bounded wait makes a missing event fail the test instead of hanging it.
		Object o = seen.poll(10, TimeUnit.SECONDS);
		if (o == null)
			throw new AssertionError("nothing seen");
		return o;
	}

	/**
	 * Opens a connection from the customer to the selector (null: the provider's first service)
	 * once the provider is heard; with again, then sends the same connect request once more, as the
	 * customer started again does. Puts "connected", "disconnected" and "message" in seen.
	 */
	private static void open(final GenericDevice customer, final AbstractDevice provider, final Selector selector,
			final boolean again, final BlockingQueue seen) {
		final DeviceID providerID = provider.getDeviceInfo().getDeviceID();
		customer.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				customer.getDeviceContext().getResourceManager2().updatePRDDeviceReceiver(this);
				// local stays null until the provider is first heard, so only the first matching
				// InfoEvent opens a connection.
				Selector providerSelector = selector, local = null;
				while (true) {
					Event e = waitEvent();
					if (e instanceof InfoEvent && local == null
							&& providerID.equals(((PRDDevice) ((InfoEvent) e).getInfo()).getDeviceID())) {
						// A null selector means the provider's first service.
						if (providerSelector == null)
							providerSelector = ((AbstractService) provider.getDeviceContext().serviceIterator().next()).getSelector();
						local = customer.getDeviceContext().getConnectionsManager().open(providerID, providerSelector, this);
					} else if (e instanceof ConnectionEvent && ((ConnectionEvent) e).isConnected()) {
						((ConnectionEvent) e).getConnection().addMessageReceiver(this);
						((ConnectionEvent) e).getConnection().addDisconnectReceiver(this);
						seen.add("connected");
						// Repeats the connect request with the provider's selector and the same
						// local end, as a customer started again sends it.
						if (again)
							customer.getDeviceContext().getCommunicationManager().send(new Message(new MessageHeaderNode((byte) 99,
									(byte) 111, new String[] { providerSelector.toString(), local.toString() })), providerID, false);
					} else if (e instanceof ConnectionEvent) {
						seen.add("disconnected");
					} else if (e instanceof MessageEvent) {
						seen.add("message");
					}
				}
			}
		});
	}

	@Test
	public void connectingAgainFromTheSameEndReplacesTheConnection() throws Exception {
		final GenericDevice provider = new GenericDevice(new DeviceID("X:cmtest-provider" + DeviceRunner.RUN), "Provider");
		DeviceRunner providerRunner = new DeviceRunner(provider);
		GenericDevice customer = new GenericDevice(new DeviceID("X:cmtest-customer" + DeviceRunner.RUN), "Customer");
		DeviceRunner customerRunner = new DeviceRunner(customer);
		final BlockingQueue provided = new LinkedBlockingQueue();
		final BlockingQueue seen = new LinkedBlockingQueue();
		// the provider's side: its selector, "+selector" for each connection made and "-selector"
		// for each closed; on the second one made it sends a message
		provider.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// The provider's listening selector goes into provided before any connection
				// event, and the test opens the connection to it.
				provided.add(provider.getDeviceContext().getConnectionsManager().startListening2(this));
				int made = 0;
				while (true) {
					ConnectionEvent e = (ConnectionEvent) waitEvent();
					if (e.isConnected())
						e.getConnection().addDisconnectReceiver(this);
					provided.add((e.isConnected() ? "+" : "-") + e.getConnection().getLocalSelector());
					// Only the second connection made, the one that replaces the first, sends the
					// message.
					if (e.isConnected() && ++made == 2)
						e.getConnection().sendMessage(new Message(new byte[] { 1 }));
				}
			}
		});
		// The first item in provided is the provider's selector; its connection entries follow.
		open(customer, provider, (Selector) next(provided), true, seen);

		assertEquals("connected", next(seen));
		String first = (String) next(provided);
		assertTrue(first.startsWith("+"));
		// the old connection is closed at the provider, the new one is made, and the customer's
		// end is not disconnected: it gets the message sent on the new one
		assertEquals("-" + first.substring(1), next(provided));
		String second = (String) next(provided);
		// The replacing connection has a new local selector at the provider.
		assertTrue(second.startsWith("+") && !second.equals(first));
		assertEquals("message", next(seen));

		assertTrue(customerRunner.stop());
		assertTrue(providerRunner.stop());
	}

	@Test
	public void aServiceClosesTheConnectionsOfACustomerReportedGone() throws Exception {
		final EchoDevice echo = new EchoDevice(new DeviceID("X:cmtest-echo" + DeviceRunner.RUN));
		DeviceRunner echoRunner = new DeviceRunner(echo);
		GenericDevice customer = new GenericDevice(new DeviceID("X:cmtest-gone" + DeviceRunner.RUN), "Gone");
		DeviceRunner customerRunner = new DeviceRunner(customer);
		final BlockingQueue seen = new LinkedBlockingQueue();
		open(customer, echo, null, false, seen);
		assertEquals("connected", next(seen));
		final AbstractService echoService = (AbstractService) echo.getDeviceContext().serviceIterator().next();
		echo.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// Waiting for one connection first makes the count of 0 come from the customer
				// going away, not from before it connected.
				echoService.waitUntilNumberOfConnectionsIs(1);
				echoService.waitUntilNumberOfConnectionsIs(0);
				seen.add("closed");
			}
		});

		// stopped, the customer (which has no service to close the connection) is reported gone
		assertTrue(customerRunner.stop());
		assertEquals("closed", next(seen));
		assertTrue(echoRunner.stop());
	}
}
