/*
 * Builds two complete stacks on one scheduler, named p2pA and p2pB. One thread has a send hello to
 * the selector that b receives on, and repeats the send on every 200 ms periodic event until b's
 * MessageEvent arrives. The thread copies the data, sender ID and sender selector into received.
 * It then stops receiving, the communication managers and the routing managers, and the JUnit
 * thread asserts after scheduler.run returns.
 */
package ist.palcom.messaging;

import static org.junit.Assert.assertEquals;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.LoopbackGroup;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.AbstractRoutingManager;
import ist.palcom.routing.util.DSDVRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Two devices on loopback, each with the stack of routing/test/DSDVRoutingSimpleTest: UDP media
 * manager, DSDV routing, communication manager and point-to-point manager.
 */
public class PointToPointManagerTest {

	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	/**
	 * Holds, in this order, the data, the sender device ID and the sender selector.
	 */
	private final String[] received = new String[3];

	@Test(timeout = 20000)
	public void sendsToTheSelectorOfARemoteReceiver() {
		final PalcomScheduler scheduler = new PalcomScheduler();
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				AbstractRoutingManager routingA = routing(scheduler, "p2pA");
				AbstractRoutingManager routingB = routing(scheduler, "p2pB");
				CommunicationManager commA = new CommunicationManager(scheduler, routingA);
				CommunicationManager commB = new CommunicationManager(scheduler, routingB);
				PointToPointManager a = new PointToPointManager(commA);
				PointToPointManager b = new PointToPointManager(commB);
				Selector answerTo = new Selector("7");
				// startReceiving2 hands back the selector under which b delivers to this thread; a
				// addresses that selector.
				Selector receiveOn = b.startReceiving2(this);
				// The periodic events drive the loop. Every event that is not a message leads to
				// another send.
				enablePeriodicEvents(200);
				while (true) {
					Event e = waitEvent();
					if (e instanceof MessageEvent) {
						Message m = ((MessageEvent) e).getMessage();
						received[0] = new String(m.getData());
						received[1] = m.getSenderDeviceID();
						// The sender selector is answerTo (7), the one a named for replies, not
						// b's receiving selector.
						received[2] = m.getSenderSelector().toString();
						break;
					}
					// Sent again until DSDV has a route to p2pB.
					a.send(new Message("hello".getBytes()), answerTo, new DeviceID("p2pB"), receiveOn, false);
				}
				// Periodic events are switched off and every component stopped, so that the
				// scheduler is left with no work and run can return.
				disablePeriodicEvents();
				b.stopReceiving(this);
				commA.stop();
				commB.stop();
				routingA.stop();
				routingB.stop();
			}
		});
		scheduler.run();
		assertEquals("hello", received[0]);
		assertEquals("p2pA", received[1]);
		assertEquals("7", received[2]);
	}

	static AbstractRoutingManager routing(PalcomScheduler scheduler, String device) {
		UDPMediaManager media = new UDPMediaManager(scheduler, null);
		// One media manager serves both the DSDV routing manager and its publish/subscribe
		// manager.
		return new DSDVRoutingManager(scheduler, media, new RoutingPubSubManager(scheduler, media), new URN(device));
	}
}
