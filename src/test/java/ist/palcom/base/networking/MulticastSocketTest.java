/*
 * Sends a datagram to a multicast group on the loopback address and checks that the receiver,
 * which joined the group, gets it with the sender's address and port.
 */
package ist.palcom.base.networking;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class MulticastSocketTest {

    /** Runs with palcom.localhost=127.0.0.1 and lo set to multicast, as the build sets them. */
    @Test(timeout = 5000)
    public void groupDatagramsGoOutAndComeInOnTheLocalAddress() throws IOException {
        assertEquals("127.0.0.1", DatagramSocket.getLocalAddress());
        MulticastSocket receiver = new MulticastSocket(15792);
        MulticastSocket sender = new MulticastSocket(15793);
        receiver.joinGroup("239.255.80.31");
        sender.send(new DatagramPacket("group".getBytes(), "239.255.80.31", 15792));
        // The test expects only the first three bytes of the five-byte "group", the length given
        // to receive.
        DatagramPacket packet = receiver.receive(3);
        assertEquals("gro", new String(packet.getData()));
        assertEquals("127.0.0.1", packet.getAddress());
        // The source port is the sender's bound port, 15793.
        assertEquals(15793, packet.getPort());
        receiver.leaveGroup("239.255.80.31");
        receiver.close();
        sender.close();
    }
}
