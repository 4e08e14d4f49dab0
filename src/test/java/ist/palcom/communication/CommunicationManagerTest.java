/*
 * Two CommunicationManagers, each on its own UDP media manager and BasicRoutingManager, run inside
 * one scheduler thread. That thread collects messages delivered at R and header nodes arriving at
 * S's media manager until both lists are long enough. The three tests vary whether the first
 * message is sent to a dead port, whether sends are reliable, and how large the first message is.
 * After scheduler.run() returns, each test asserts on the two lists.
 */
package ist.palcom.communication;

import static org.junit.Assert.assertEquals;

import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.LoopbackGroup;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.routing.BasicRoutingManager;

import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Messages (reliable ones, and one larger than the UDP buffers) between a sender device S and a
 * receiver device R, each with its own UDP media manager, routing and communication manager, in
 * one scheduler. The test thread receives R's messages and also listens to S's media manager,
 * where the acknowledgements and resend requests arrive.
 */
public class CommunicationManagerTest {

    @ClassRule
    public static LoopbackGroup group = new LoopbackGroup();

    /**
     * Shared by both devices and the test thread, so every manager's threads and the collecting
     * loop run in one scheduler.
     */
    private final PalcomScheduler scheduler = new PalcomScheduler();

    /** What reached R's receiver, then the header nodes ("A;1;1", "B;1;1") that reached S */
    private final ArrayList delivered = new ArrayList();

    /**
     * Filled only from events whose source is S's media manager.
     */
    private final ArrayList atSender = new ArrayList();

    /**
     * Sends first and then "two" from S to R. With loseTheFirst, S's cache points R at an address
     * nobody reads while first goes out, then at R's real unicast URL for "two".
     */
    private void send(final boolean loseTheFirst, final boolean reliable, final String first) {
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                UDPMediaManager sMedia = new UDPMediaManager(scheduler, null);
                UDPMediaManager rMedia = new UDPMediaManager(scheduler, null);
                CommunicationManager s = new CommunicationManager(scheduler, new BasicRoutingManager(sMedia, scheduler));
                CommunicationManager r = new CommunicationManager(scheduler, new BasicRoutingManager(rMedia, scheduler));
                s.setLocalDeviceID(new DeviceID("X:s"));
                r.setLocalDeviceID(new DeviceID("X:r"));
                // Both managers deliver to this thread; R's selector addresses the data and S's
                // selector is where replies for S go.
                Selector rSelector = r.startReceiving2(this);
                Selector sSelector = s.startReceiving2(this);
                // Makes S's raw incoming messages (acknowledgements and resend requests) reach
                // this thread too, told apart by event source below.
                sMedia.registerAsListener(this);
                URL rURL = rMedia.getDefaultUnicastURL();
                // nothing receives at port 9 of R's host
                URL firstURL = loseTheFirst ? new URL("datagram://127.0.0.1:9") : rURL;
                sMedia.registerDevice("X:r", new DeviceCacheObject(firstURL, "X:r", "W2", "0", null));
                s.sendSingleShot(new Message(first.getBytes()), new DeviceID("X:r"), rSelector, sSelector, reliable);
                // Re-registering with the real URL means only the first send is lost, so R learns
                // of the gap only when "two" arrives.
                sMedia.registerDevice("X:r", new DeviceCacheObject(rURL, "X:r", "W2", "0", null));
                s.sendSingleShot(new Message("two".getBytes()), new DeviceID("X:r"), rSelector, sSelector, reliable);
                // Header nodes awaited at S: none when unreliable, two acknowledgements normally,
                // and one extra resend request when the first was lost, e.g. [B;1;1, A;1;1,
                // A;1;2].
                while (delivered.size() < 2 || atSender.size() < (!reliable ? 0 : loseTheFirst ? 3 : 2)) {
                    MessageEvent event = (MessageEvent) waitEvent();
                    Message message = event.getMessage();
                    if (event.getSource() != sMedia) {
                        delivered.add(new String(message.getData()));
                    } else {
                        atSender.add(((MessageHeaderNode) message.getHeaderNodes().getFirst()).toString());
                    }
                }
                // Stopping all four managers ends their threads, after which the asserts can read
                // the lists.
                s.stop();
                r.stop();
                sMedia.stop();
                rMedia.stop();
            }
        });
        scheduler.run();
    }

    @Test(timeout = 10000)
    public void eachReliableMessageIsDeliveredOnceAndAcknowledged() {
        send(false, true, "one");
        assertEquals("[one, two]", delivered.toString());
        assertEquals("[A;1;1, A;1;2]", atSender.toString());
    }

    @Test(timeout = 10000)
    public void aLostMessageIsAskedForAgainAndDeliveredInOrder() {
        send(true, true, "one");
        assertEquals("[one, two]", delivered.toString());
        // The resend request comes first; "one" is still delivered before "two".
        assertEquals("[B;1;1, A;1;1, A;1;2]", atSender.toString());
    }

    @Test(timeout = 10000)
    public void aMessageLargerThanTheBuffersArrivesWholeInParts() {
        // 20000 chars cycling a..z; sent unreliably, so no header nodes are awaited.
        char[] large = new char[20000];
        for (int i = 0; i < large.length; i++) {
            large[i] = (char) ('a' + i % 26);
        }
        send(false, false, new String(large));
        assertEquals("[" + new String(large) + ", two]", delivered.toString());
    }
}
