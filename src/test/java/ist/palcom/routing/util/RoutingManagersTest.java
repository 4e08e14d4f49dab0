/*
 * Checks three kinds of routing manager end to end over loopback UDP, and checks that SMURF
 * advertisements read back the same after being turned into bytes and parsed. route() builds
 * managers rmA and rmB from a Factory and makes the scheduled thread a listener on both. On each
 * 200 ms tick it sends a heartbeat from rmB and "hello" from rmA, until a "hello" arrives. It
 * returns that message's sender device ID followed by ":hello". The helpers nodes() and
 * addresses() convert between address strings and LinkedLists of SMURFNode for the advertisement
 * checks.
 */
package ist.palcom.routing.util;

import static org.junit.Assert.assertEquals;

import ist.palcom.collections.LinkedList;

import ist.palcom.mal.LoopbackGroup;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.RoutingManager;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;
import ist.palcom.routing.util.messages.SMURFFullAdvertisement;
import ist.palcom.routing.util.messages.SMURFUpdateAdvertisement;

import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Each routing manager carries a message from one manager to another on loopback.
 */
public class RoutingManagersTest {

	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	/**
	 * Lets route() create each kind of routing manager on its own media manager under the given
	 * device name.
	 */
	private interface Factory {
		RoutingManager create(PalcomScheduler scheduler, UDPMediaManager media, String device);
	}

	@Test(timeout = 20000)
	public void routeBetweenTwoManagers() {
		assertEquals("rmA:hello", route(new Factory() {
			public RoutingManager create(PalcomScheduler scheduler, UDPMediaManager media, String device) {
				ArrayList managers = new ArrayList();
				managers.add(media);
				// The simple manager takes a list of media managers; here the list holds just the
				// one.
				SimpleRoutingManager r = new SimpleRoutingManager(managers, scheduler, device);
				r.setLocalDeviceID(device);
				return r;
			}
		}));
		assertEquals("rmA:hello", route(new Factory() {
			public RoutingManager create(PalcomScheduler scheduler, UDPMediaManager media, String device) {
				// The SMURF and simple multicast managers each get a RoutingPubSubManager on the
				// same media manager, which publishes by broadcasting on it.
				return new SMURFRoutingManager(scheduler, media, new RoutingPubSubManager(scheduler, media), new URN(device));
			}
		}));
		assertEquals("rmA:hello", route(new Factory() {
			public RoutingManager create(PalcomScheduler scheduler, UDPMediaManager media, String device) {
				return new SimpleMulticastRoutingManager(scheduler, media, new RoutingPubSubManager(scheduler, media), new URN(device));
			}
		}));
	}

	private static LinkedList nodes(String[] addresses) {
		LinkedList list = new LinkedList();
		for (int i = 0; i < addresses.length; i++) {
			list.insertLast(new SMURFNode(new URL(addresses[i])));
		}
		return list;
	}

	private static String addresses(LinkedList nodes) {
		String s = "";
		for (SMURFNode node = (SMURFNode) nodes.getFirst(); node != null; node = (SMURFNode) node.getNext()) {
			s += node.getAddress() + " ";
		}
		return s;
	}

	/**
	 * An update advertisement as the SMURF announcer builds it, and a full one after a setter, are
	 * read back by the routing managers' own parse of the sent bytes.
	 */
	@Test
	public void smurfAdvertisementsAreReadBackAsSent() {
		LinkedList neighbours = nodes(new String[] { "udp://a:1", "udp://b:2" });
		SMURFUpdateAdvertisement update = (SMURFUpdateAdvertisement) AbstractRoutingMessage.getRoutingMessage(
				new SMURFUpdateAdvertisement("7", "3", "c", neighbours, nodes(new String[] { "udp://b:2" }),
						nodes(new String[] { "udp://x:5", "udp://y:6", "udp://z:7" })));
		// The neighbour list passed to the constructor still holds both nodes afterwards, so
		// building and parsing the advertisement leaves it as it was.
		assertEquals(2, neighbours.getSize());
		assertEquals("7 3 c", update.getSequence() + " " + update.getReluctanceValue() + " " + update.getC());
		// The lists read back in the reverse of the order given: a, b comes back as b, a, and x,
		// y, z as z, y, x.
		assertEquals("udp://b:2 udp://a:1 ", addresses(update.getOneHopNeighbours()));
		assertEquals("udp://b:2 ", addresses(update.getMPRs()));
		assertEquals("udp://z:7 udp://y:6 udp://x:5 ", addresses(update.getLost()));

		// A full advertisement is built from its byte form, then its MPRs are replaced; the parsed
		// copy must carry the MPRs from the setter, not the original ones.
		SMURFFullAdvertisement full = new SMURFFullAdvertisement("1$0$0$0$none$".getBytes());
		full.setMPRs(nodes(new String[] { "udp://m:3" }));
		SMURFFullAdvertisement read = (SMURFFullAdvertisement) AbstractRoutingMessage.getRoutingMessage(full);
		assertEquals("udp://m:3 ", addresses(read.getMPRs()));
	}

	/**
	 * Manager rmA sends "hello" to rmB, again on every tick until it arrives (rmB's heartbeat
	 * registers it at rmA's media manager, a routing protocol needs its first updates).
	 * 
	 * @return sender device and data of the message that rmB's listener got
	 */
	private String route(final Factory factory) {
		final String[] received = new String[1];
		final PalcomScheduler scheduler = new PalcomScheduler();
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// Each manager gets its own UDP media manager, so the message has to cross the
				// loopback network.
				RoutingManager a = factory.create(scheduler, new UDPMediaManager(scheduler, null), "rmA");
				RoutingManager b = factory.create(scheduler, new UDPMediaManager(scheduler, null), "rmB");
				a.registerAsListener(this);
				b.registerAsListener(this);
				enablePeriodicEvents(200);
				while (received[0] == null) {
					Event e = waitEvent();
					if (e instanceof MessageEvent) {
						Message m = ((MessageEvent) e).getMessage();
						// Only a payload of exactly "hello" counts; any other message is ignored
						// and the loop goes on.
						if (m.getData() != null && "hello".equals(new String(m.getData()))) {
							received[0] = m.getSenderDeviceID() + ":hello";
						}
					} else {
						// Both steps repeat on every tick until rmB's listener has the message.
						b.sendHeartBeat(false);
						a.send(new Message("hello".getBytes()), "rmB");
					}
				}
				disablePeriodicEvents();
				// Both managers are stopped before the thread ends.
				a.stop();
				b.stop();
			}
		});
		scheduler.run();
		return received[0];
	}
}
