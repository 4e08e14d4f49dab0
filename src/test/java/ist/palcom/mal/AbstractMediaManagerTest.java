/*
 * Pairs two UDPMediaManagers on one PalcomScheduler over a multicast group of this class's own,
 * chosen by LoopbackGroup. Each test body runs as a PalcomPriorityThread through run(), which
 * returns only when the scheduler has nothing left to do. The body stores what it observed in
 * results in a fixed order, and the JUnit thread asserts on those entries afterwards. next()
 * blocks the body until an event of the wanted class arrives. The tests cover what a heartbeat
 * carries and registers, how devices leave by heart attack or by silence, and unicast messages in
 * both directions.
 */
package ist.palcom.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.palcom.collections.LinkedList;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.Selector;

import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;

public class AbstractMediaManagerTest {

    /**
     * A ClassRule, so the group property is set before any manager of this class is created and
     * restored after the last test.
     */
    @ClassRule
    public static LoopbackGroup group = new LoopbackGroup();

    /**
     * JUnit makes a new instance per test, so each test gets a fresh scheduler and an empty
     * results list.
     */
    private final PalcomScheduler scheduler = new PalcomScheduler();

    private final ArrayList results = new ArrayList();

    /** Runs the body as a PalcomThread until the scheduler has nothing left to do. */
    private void run(PalcomThread body) {
        scheduler.scheduleThread(body);
        // The body stops both managers at its end; that is what lets run return rather than wait
        // for more traffic.
        scheduler.run();
    }

    /** The next event of the given kind; others are skipped. */
    static Event next(PalcomThread thread, Class kind) {
        // Events of other kinds are discarded, not put back. If the wanted kind never comes, the
        // loop blocks until the method's timeout ends the test.
        Event event = thread.waitEvent();
        while (!kind.isInstance(event)) {
            event = thread.waitEvent();
        }
        return event;
    }

    @Test(timeout = 10000)
    public void aHeartBeatRegistersItsSenderWhereItCameFrom() {
        run(new PalcomPriorityThread() {
            public void run() {
                UDPMediaManager a = new UDPMediaManager(scheduler, null);
                UDPMediaManager b = new UDPMediaManager(scheduler, null);
                a.setLocalDeviceID("X:a");
                a.setLocalDeviceCache("c1");
                a.setDiscoverySelector(new Selector("5"));
                // Only b reports heartbeats to this thread, so the events seen here are those that
                // b receives.
                b.registerForHeartBeats(this);
                LinkedList nodes = new LinkedList();
                // A header node with format 77 rides along with the heartbeat; its second field,
                // m1, comes back in the event's marks.
                nodes.insertLast(new MessageHeaderNode((byte) 77, new String[] { "<R>", "m1" }));
                a.sendHeartBeat(false, nodes);
                HeartBeatEvent event = (HeartBeatEvent) next(this, HeartBeatEvent.class);
                results.add(event);
                results.add(b.getRegisteredDevices());
                results.add(a.getDefaultUnicastURL());
                a.stop();
                b.stop();
            }
        });
        HeartBeatEvent event = (HeartBeatEvent) results.get(0);
        HeartBeat heartBeat = event.getHeartBeat();
        assertEquals("X:a", heartBeat.getDeviceID().toString());
        // The heartbeat text follows the node form of type, length and data: 4 counts the
        // characters of c1;G, the device cache set on a and the status.
        assertEquals("h;4;c1;G", heartBeat.toString());
        assertEquals("W2", heartBeat.getDiscoveryVersion());
        assertEquals(new Selector("5"), heartBeat.getDiscoverySelector());
        assertEquals("m1", ((String[]) event.getMarks().get(0))[1]);
        ArrayList devices = (ArrayList) results.get(1);
        assertEquals(1, devices.size());
        DeviceCacheObject device = (DeviceCacheObject) devices.get(0);
        assertEquals("X:a", device.getDeviceID());
        // b registered X:a under a's own unicast URL, the place the heartbeat came from.
        assertEquals(results.get(2), device.getURL());
        assertEquals("c1", device.getDeviceCache());
        assertEquals("G", device.getDeviceStatus());
    }

    @Test(timeout = 10000)
    public void devicesLeaveByHeartAttackOrBySilence() {
        run(new PalcomPriorityThread() {
            public void run() {
                UDPMediaManager a = new UDPMediaManager(scheduler, null);
                UDPMediaManager b = new UDPMediaManager(scheduler, null);
                b.setLocalDeviceID("X:b");
                b.registerForHeartBeats(this);
                // A period of 100 on b. X:a2 sends one heartbeat and no heart attack, so its
                // HeartAttackEvent can only come from its silence, while X:a1 leaves at once by
                // the explicit heart attack.
                b.setPeriod(100);
                a.setLocalDeviceID("X:a1");
                a.sendHeartBeat(false, new LinkedList());
                a.sendHeartAttack();
                a.setLocalDeviceID("X:a2");
                a.sendHeartBeat(false, new LinkedList());
                results.add(((HeartAttackEvent) next(this, HeartAttackEvent.class)).getDeviceID());
                results.add(((HeartAttackEvent) next(this, HeartAttackEvent.class)).getDeviceID());
                // Asked after both events, so X:a2 has already been dropped from b's registry.
                results.add(Boolean.valueOf(b.isDeviceRegistered("X:a2")));
                results.add(Boolean.valueOf(b.isDeviceRegistered("X:b")));
                a.stop();
                b.stop();
            }
        });
        assertEquals("X:a1", results.get(0));
        assertEquals("X:a2", results.get(1));
        assertEquals(Boolean.FALSE, results.get(2));
        assertEquals("its own heartbeats keep b registered", Boolean.TRUE, results.get(3));
    }

    @Test(timeout = 10000)
    public void aUnicastReachesTheOtherManagerWhichCanAnswer() {
        run(new PalcomPriorityThread() {
            public void run() {
                UDPMediaManager a = new UDPMediaManager(scheduler, null);
                UDPMediaManager b = new UDPMediaManager(scheduler, null);
                a.setLocalDeviceID("X:a");
                b.setLocalDeviceID("X:b");
                a.registerAsListener(this);
                b.registerAsListener(this);
                // X:b is not yet registered with a, so send refuses and answers false.
                results.add(Boolean.valueOf(a.send(new Message("lost".getBytes()), "X:b")));
                // Registers b by hand under its default unicast URL with discovery version W2, the
                // same version a heartbeat reports.
                a.registerDevice("X:b", new DeviceCacheObject(b.getDefaultUnicastURL(), "X:b", "W2", "0", null));
                results.add(Boolean.valueOf(a.send(new Message("question".getBytes()), "X:b")));
                // Both managers report to this thread, so the first MessageEvent is the question
                // arriving at b; its source is asserted to be b.
                MessageEvent question = (MessageEvent) next(this, MessageEvent.class);
                results.add(question);
                results.add(a.getDefaultUnicastURL());
                results.add(b);
                // b was never told about X:a by hand. The send succeeds only because receiving the
                // question registered the sender.
                results.add(Boolean.valueOf(b.send(new Message("answer".getBytes()), "X:a")));
                results.add(next(this, MessageEvent.class));
                a.stop();
                b.stop();
            }
        });
        assertEquals("an unknown device cannot be sent to", Boolean.FALSE, results.get(0));
        assertEquals(Boolean.TRUE, results.get(1));
        Message question = ((MessageEvent) results.get(2)).getMessage();
        assertEquals("question", new String(question.getData()));
        assertEquals("X:a", question.getSenderDeviceID());
        assertEquals(results.get(3), question.getSenderURL());
        assertSame(results.get(4), ((MessageEvent) results.get(2)).getSource());
        assertTrue("b registered a from its message", ((Boolean) results.get(5)).booleanValue());
        Message answer = ((MessageEvent) results.get(6)).getMessage();
        assertEquals("answer", new String(answer.getData()));
        assertEquals("X:b", answer.getSenderDeviceID());
        // Checks that every step above stored a real value.
        assertFalse(results.contains(null));
    }
}
