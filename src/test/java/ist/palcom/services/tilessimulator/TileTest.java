/*
 * Starts simulated tiles through TilePeer, links their infrared interfaces in the Pool, and checks
 * LED state through Tile.getLed. The helper start blocks until a device's context lists a service,
 * and waitForLed and waitForLeds poll an LED until it reaches the wanted state. Work that must run
 * inside a device runs as threads on that device's scheduler. Those threads report back to the
 * JUnit thread through blocking queues that are polled with timeouts, so a missing event fails as
 * null instead of hanging. When the JVM is headless, every test is skipped.
 */
package ist.palcom.services.tilessimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.services.tilessimulator.communication.IRMediaManager;
import ist.palcom.services.tilessimulator.gui.Pool;
import ist.palcom.services.tilessimulator.gui.TilePeer;
import ist.palcom.services.tilessimulator.services.OneTouchEvent;

import java.awt.GraphicsEnvironment;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tiles in the Pool (a window: under a display only). Tiles talk infrared only, so nothing here
 * goes on the network.
 */
public class TileTest {

	@BeforeClass
	public static void display() {
		// An assumption rather than an assertion, so on a headless JVM the class is reported as
		// skipped, not failed, because the Pool window cannot open.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	/**
	 * Starts the tile's device as Pool does and returns once its services are there.
	 */
	static TilePeer start(String deviceID, String name) throws InterruptedException {
		TilePeer peer = new TilePeer(new DeviceID(deviceID));
		peer.setName(name);
		// The device runs on its own thread, and its scheduler then runs the thread scheduled
		// below.
		new Thread(peer.getDevice()).start();
		final DeviceContext context = peer.getTile().getDeviceContext();
		final BlockingQueue started = new LinkedBlockingQueue();
		// The wait for services runs inside the device as a scheduler thread; only the queue
		// carries the result back to the test thread.
		context.getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// Spins, yielding on each pass, until the context lists at least one service.
				while (!context.serviceIterator().hasNext())
					yield();
				started.add(context);
			}
		});
		// poll returns null if nothing arrives within 10 seconds, so a device that never gets a
		// service fails here instead of blocking the run.
		assertNotNull(started.poll(10, TimeUnit.SECONDS));
		return peer;
	}

	/**
	 * Polls every 10 ms for at most 1000 rounds (about 10 seconds), then returns a fresh
	 * comparison, so a LED that changes just after the last sleep still passes.
	 */
	static boolean waitForLed(Tile tile, int led, boolean on) throws InterruptedException {
		for (int i = 0; i < 1000 && tile.getLed(led) != on; i++)
			Thread.sleep(10);
		return tile.getLed(led) == on;
	}

	/**
	 * &= keeps the loop going after a failure, so every LED gets its full wait; the result is true
	 * only if all of them reached the state, and true for a tile with zero LEDs.
	 */
	static boolean waitForLeds(Tile tile, boolean on) throws InterruptedException {
		boolean all = true;
		for (int i = 0; i < tile.getLEDCount(); i++)
			all &= waitForLed(tile, i, on);
		return all;
	}

	/**
	 * The fish scenario: fish1 beside the assembler is bound by its assembly over IR; a tile that
	 * joins or leaves fish1 makes fish1's LEDs light, and a touch on fish1 turns them off.
	 */
	@Test
	public void assemblerLightsTheLedsOfAFishWhoseNeighbourJoinsOrLeaves() throws Exception {
		TilePeer assembler = start("X:assembler", "assembler");
		TilePeer fish1 = start("X:Tile_1", "fish1");
		TilePeer fish2 = start("X:Tile_2", "fish2");
		final Tile tile = fish1.getTile();
		final BlockingQueue seen = new LinkedBlockingQueue();
		final BlockingQueue connected = new LinkedBlockingQueue();
		// The iterator is taken here but used by the scheduler thread below.
		final Iterator services = tile.getDeviceContext().serviceIterator();
		tile.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// Services are handled in order, each waited on until it reports one connection,
				// so "connected" is queued only after the last of them.
				while (services.hasNext())
					((AbstractService) services.next()).waitUntilNumberOfConnectionsIs(1);
				connected.add("connected");
			}
		});
		// One thread both receives events and serves as the connectivity listener, so each
		// infrared update reaches seen as the event's toString; the loop never exits.
		final PalcomPriorityThread updates = new PalcomPriorityThread() {
			public void run() {
				while (true)
					seen.add(waitEvent().toString());
			}
		};
		tile.getDeviceContext().getScheduler().scheduleThread(updates);
		((IRMediaManager) tile.getDeviceContext().getMediaManager()).addConnectivityListener(updates);

		// The assembly lights the LEDs only once it has fish1's three services, which come after
		// fish1 counts its connections: fish2 joins when the assembler's "Fish service" has them.
		final DeviceContext assemblerContext = assembler.getTile().getDeviceContext();
		final BlockingQueue bound = new LinkedBlockingQueue();
		// Searches the assembler's services by name on every pass, because the "Fish service" may
		// not be listed yet when this thread starts.
		assemblerContext.getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				AbstractService fish = null;
				while (fish == null) {
					for (Iterator i = assemblerContext.serviceIterator(); i.hasNext();) {
						AbstractService s = (AbstractService) i.next();
						if (s.getServiceInfo().getName().equals("Fish service"))
							fish = s;
					}
					yield();
				}
				// "listening" is queued only after the listener is attached, and the test waits
				// for it before adding the first link, so no proxy event is lost.
				fish.addServiceProxyListener(this);
				bound.add("listening");
				while (true) {
					Event e = waitEvent();
					// Only activating proxy events count, each recorded as the device ID of the
					// proxied device.
					if (e instanceof ServiceProxyEvent && ((ServiceProxyEvent) e).isActive())
						bound.add(((ServiceProxyEvent) e).getServiceProxy().getDeviceID().toString());
				}
			}
		});
		assertEquals("listening", bound.poll(20, TimeUnit.SECONDS));

		// fish1 should report its own side 3 and the assembler's interface, as the next assertion
		// expects.
		Pool.getInstance().addLink(assembler.getIRInterfaceID(), 1, fish1.getIRInterfaceID(), 3);
		assertEquals("ConnectivityUpdate(3, " + assembler.getIRInterfaceID() + ")", seen.poll(10, TimeUnit.SECONDS));
		assertEquals("connected", connected.poll(20, TimeUnit.SECONDS));
		// Three activations for X:Tile_1, one per fish1 service that the assembly binds.
		for (int i = 0; i < 3; i++)
			assertEquals("X:Tile_1", bound.poll(20, TimeUnit.SECONDS));

		Pool.getInstance().addLink(fish1.getIRInterfaceID(), 0, fish2.getIRInterfaceID(), 2);
		// fish1 now sees fish2 on its side 0.
		assertEquals("ConnectivityUpdate(0, " + fish2.getIRInterfaceID() + ")", seen.poll(10, TimeUnit.SECONDS));
		assertTrue(waitForLeds(tile, true));

		// A touch is injected as an input event on fish1's device IO, with no Pool window
		// involved.
		tile.getDeviceContext().getDeviceIO().putInEvent(new OneTouchEvent());
		assertTrue(waitForLeds(tile, false));

		Pool.getInstance().clearLinks(fish2.getIRInterfaceID());
		// Once fish2's links are cleared, fish1 reports side 0 with an empty neighbour.
		assertEquals("ConnectivityUpdate(0, )", seen.poll(10, TimeUnit.SECONDS));
		assertTrue(waitForLeds(tile, true));

		assembler.close();
		fish1.close();
		fish2.close();
	}

	/**
	 * setled "2 1 7": LED 0 blinks, LED 1 is on, LED 2 (code 7) and LED 3 (no code) stay off.
	 */
	@Test
	public void setledTurnsOnBlinksAndLeavesUndefinedLedsAsTheyWere() throws Exception {
		TilePeer peer = start("X:ledtile", "puzzle1");
		Tile tile = peer.getTile();
		// Takes the first listed service as the LED service, which relies on the order in which
		// the context lists services.
		AbstractService leds = (AbstractService) tile.getDeviceContext().serviceIterator().next();
		Command setled = new Command("setled", "in");
		setled.addParamAndInfo(new Param("text", "text/plain", "2 1 7".getBytes()));
		leds.getServiceProxy().update(setled);
		assertTrue(waitForLed(tile, 1, true));
		// LED 0 is seen first on and then off, which is how blinking shows through getLed.
		assertTrue(waitForLed(tile, 0, true));
		assertTrue(waitForLed(tile, 0, false));
		// Read at once without waiting, because these LEDs are expected to never change.
		assertEquals(false, tile.getLed(2));
		assertEquals(false, tile.getLed(3));
		peer.close();
	}
}
