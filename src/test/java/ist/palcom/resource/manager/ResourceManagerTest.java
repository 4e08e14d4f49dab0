/*
 * Runs one watching device for the whole class and follows, through its ResourceManager, the
 * devices it reports. watch registers a thread as the receiver of device info and turns each
 * report for a matching id into "+id" or "-id" in a queue. The tests then read the queue with a
 * timeout and check that devices show up, go away when stopped or silent, and show up again. The
 * watcher must exist before watch is called, which startWatcher ensures by running first.
 */
package ist.palcom.resource.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.DeviceRunner;
import ist.palcom.device.GenericDevice;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceReply;
import ist.palcom.resource.descriptor.Selector;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Devices as a watching device's ResourceManager reports them: found, gone when stopped or no
 * longer heard, found again when restarted.
 */
public class ResourceManagerTest {

	private static GenericDevice watcher;
	private static DeviceRunner watcherRunner;

	@BeforeClass
	public static void startWatcher() throws Exception {
		// Set before any device is created, so the watcher and every device the tests start use
		// the same group and loopback address.
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
		// The id has DeviceRunner.RUN appended, as every device id in these tests does.
		watcher = new GenericDevice(new DeviceID("X:rmwatcher" + DeviceRunner.RUN), "Watcher");
		watcherRunner = new DeviceRunner(watcher);
	}

	@AfterClass
	public static void stopWatcher() throws Exception {
		watcherRunner.stop();
	}

	/**
	 * Subscribes to the devices and puts "+id" or "-id" in the queue for each device whose id
	 * starts with the prefix.
	 */
	private static BlockingQueue watch(final String prefix) {
		// Filled from the device's own thread and read from the test thread, so it has to be a
		// thread-safe queue.
		final BlockingQueue seen = new LinkedBlockingQueue();
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				while (true) {
					// Blocks until the resource manager delivers an event; the loop never ends, so
					// the thread lives as long as the scheduler runs it.
					Event e = waitEvent();
					if (e instanceof InfoEvent && ((InfoEvent) e).getInfo() instanceof PRDDevice) {
						String id = ((PRDDevice) ((InfoEvent) e).getInfo()).getDeviceID().toString();
						if (id.startsWith(prefix))
							seen.add((((InfoEvent) e).infoShouldBeKept() ? "+" : "-") + id);
					}
				}
			}
		};
		// The thread is registered as a receiver and then scheduled, so events that arrive before
		// it first runs wait for waitEvent.
		watcher.getDeviceContext().getResourceManager2().updatePRDDeviceReceiver(t);
		watcher.getDeviceContext().getScheduler().scheduleThread(t);
		return seen;
	}

	private static Object next(BlockingQueue seen, int seconds) throws InterruptedException {
		// poll returns null once the time runs out, which is turned into an AssertionError instead
		// of a null compared against the expected text.
		Object o = seen.poll(seconds, TimeUnit.SECONDS);
		if (o == null)
			throw new AssertionError("nothing seen");
		return o;
	}

	@Test
	public void stoppedDeviceIsGoneAndFoundAgainWhenRestarted() throws Exception {
		String a = "X:rmtest-a" + DeviceRunner.RUN;
		BlockingQueue seen = watch(a);
		DeviceRunner runner = new DeviceRunner(new GenericDevice(new DeviceID(a), "A"));
		assertEquals("+" + a, next(seen, 10));
		// a receiver that comes later is told at once
		assertEquals("+" + a, next(watch(a), 1));
		assertTrue(runner.stop());
		assertEquals("-" + a, next(seen, 10));
		runner = new DeviceRunner(new GenericDevice(new DeviceID(a), "A"));
		assertEquals("+" + a, next(seen, 10));
		assertTrue(runner.stop());
	}

	@Test
	public void deviceNoLongerHeardIsGone() throws Exception {
		final String ghostID = "X:rmtest-ghost" + DeviceRunner.RUN;
		BlockingQueue seen = watch(ghostID);
		// one announcement of a device that then falls silent
		watcher.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				PRDDevice ghost = new PRDDevice("Ghost", new DeviceID(ghostID), null, (byte) -1,
						new Selector("1"), null);
				Message m = new Message(new PRDDeviceReply("1", "1", "0", "1", "1", ghost).getXMLData());
				m.insertHeaderNodeFirst(new MessageHeaderNode((byte) 80, new String[] { DiscoveryManager.TOPIC }));
				watcher.getDeviceContext().getCommunicationManager().sendBroadcast(m);
			}
		});
		assertEquals("+" + ghostID, next(seen, 10));
		long heard = System.currentTimeMillis();
		assertEquals("-" + ghostID, next(seen, 10));
		// The ghost must outlive three seconds of silence before it is reported gone, so removal
		// comes from not being heard, not from the broadcast itself.
		assertTrue(System.currentTimeMillis() - heard > 3000);
	}
}
