/*
 * Checks that a subscriber on device X:r receives messages published under topic "b" from two
 * publishers on device X:s over loopback. One publisher is a PubSubManager on S's
 * BasicRoutingManager. The other is a RoutingPubSubManager on S's UDP media manager, which puts a
 * topic header in front of the message and broadcasts it directly. All work runs inside one
 * scheduled PalcomPriorityThread, where periodic ticks repeat the publishing until both payloads
 * are in.
 */
package ist.palcom.pubsub;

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
import ist.palcom.routing.BasicRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;

import java.util.TreeSet;

import org.junit.ClassRule;
import org.junit.Test;

public class PubSubManagerTest {

	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	/**
	 * Device R subscribes to topic "a" and then "b". A manager on S's routing manager and one on
	 * its media manager publish under "b" on every tick until R has both.
	 */
	@Test(timeout = 10000)
	public void aSecondTopicIsReceivedFromManagersOnARoutingAndAMediaManager() {
		// A sorted set, so a payload delivered on several ticks counts only once, and toString
		// gives "[media, news]" whatever the arrival order.
		final TreeSet received = new TreeSet();
		final PalcomScheduler scheduler = new PalcomScheduler();
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				UDPMediaManager sMedia = new UDPMediaManager(scheduler, null);
				UDPMediaManager rMedia = new UDPMediaManager(scheduler, null);
				BasicRoutingManager sRouting = new BasicRoutingManager(sMedia, scheduler);
				sRouting.setLocalDeviceID("X:s");
				CommunicationManager r = new CommunicationManager(scheduler, new BasicRoutingManager(rMedia, scheduler));
				r.setLocalDeviceID(new DeviceID("X:r"));
				PubSubManager subscriber = new PubSubManager(scheduler, r);
				subscriber.subscribe("a", this);
				subscriber.subscribe("b", this);
				PubSubManager publisher = new PubSubManager(scheduler, sRouting);
				PubSubManager mediaPublisher = new RoutingPubSubManager(scheduler, sMedia);
				enablePeriodicEvents(200);
				// Ends only once two distinct payloads have arrived; nothing is ever published
				// under "a".
				while (received.size() < 2) {
					Event e = waitEvent();
					if (e instanceof MessageEvent) {
						received.add(new String(((MessageEvent) e).getMessage().getData()));
					} else {
						// Any event that is not a MessageEvent is taken as a periodic tick, and
						// each tick publishes both messages again, so the test does not depend on
						// the first publish getting through.
						publisher.publish("b", new Message("news".getBytes()));
						mediaPublisher.publish("b", new Message("media".getBytes()));
					}
				}
				disablePeriodicEvents();
				r.stop();
				sMedia.stop();
				rMedia.stop();
			}
		});
		scheduler.run();
		// Checked only after scheduler.run() has returned on the test thread.
		assertEquals("[media, news]", received.toString());
	}
}
