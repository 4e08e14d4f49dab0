package ist.palcom.routing.util;

import static org.junit.Assert.assertEquals;

import ist.palcom.mal.LoopbackGroup;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.RoutingManager;

import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Each routing manager carries a message from one manager to another on loopback.
 */
public class RoutingManagersTest {

	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	private interface Factory {
		/**
		 * Each routing manager in the test is built through this interface so all three run the
		 * same scenario.
		 */
		RoutingManager create(PalcomScheduler scheduler, UDPMediaManager media, String device);
	}

	/**
	 * One timeout covers all three routes.
	 */
	@Test(timeout = 20000)
	public void routeBetweenTwoManagers() {
		assertEquals("rmA:hello", route(new Factory() {
			public RoutingManager create(PalcomScheduler scheduler, UDPMediaManager media, String device) {
				ArrayList managers = new ArrayList();
				managers.add(media);
				SimpleRoutingManager r = new SimpleRoutingManager(managers, scheduler, device);
				r.setLocalDeviceID(device);
				return r;
			}
		}));
		assertEquals("rmA:hello", route(new Factory() {
			public RoutingManager create(PalcomScheduler scheduler, UDPMediaManager media, String device) {
				return new SMURFRoutingManager(scheduler, media, new RoutingPubSubManager(scheduler, media), new URN(device));
			}
		}));
		assertEquals("rmA:hello", route(new Factory() {
			public RoutingManager create(PalcomScheduler scheduler, UDPMediaManager media, String device) {
				return new SimpleMulticastRoutingManager(scheduler, media, new RoutingPubSubManager(scheduler, media), new URN(device));
			}
		}));
	}

	/**
	 * Manager rmA sends "hello" to rmB, again on every tick until it arrives (rmB's heartbeat
	 * registers it at rmA's media manager, a routing protocol needs its first updates).
	 * 
	 * @return sender device and data of the message that rmB's listener got
	 */
	private String route(final Factory factory) {
		// A one-element array, because the anonymous thread can only write to a final variable.
		final String[] received = new String[1];
		final PalcomScheduler scheduler = new PalcomScheduler();
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				RoutingManager a = factory.create(scheduler, new UDPMediaManager(scheduler, null), "rmA");
				RoutingManager b = factory.create(scheduler, new UDPMediaManager(scheduler, null), "rmB");
				// Both managers report to this one thread; messages other than "hello" are
				// skipped.
				a.registerAsListener(this);
				b.registerAsListener(this);
				// The 200 ms ticks are what drive the retries; a tick is any event that is not a
				// message.
				enablePeriodicEvents(200);
				while (received[0] == null) {
					Event e = waitEvent();
					if (e instanceof MessageEvent) {
						Message m = ((MessageEvent) e).getMessage();
						if (m.getData() != null && "hello".equals(new String(m.getData()))) {
							// The sender id is kept so the test also checks that the message came
							// from rmA.
							received[0] = m.getSenderDeviceID() + ":hello";
						}
					} else {
						b.sendHeartBeat(false);
						a.send(new Message("hello".getBytes()), "rmB");
					}
				}
				// Ticks and both managers are stopped before run() returns.
				disablePeriodicEvents();
				a.stop();
				b.stop();
			}
		});
		scheduler.run();
		return received[0];
	}
}
