/*
 * Runs UDPCommunicationTest2.main inside this class's own LoopbackGroup with System.out captured,
 * then looks for fixed passages of its trace. These are the heartbeat, unicast, broadcast,
 * multi-part and reliable-message outputs, each with its printed length and data.
 */
package ist.palcom.mal.udp.test;

import static org.junit.Assert.assertTrue;

import ist.palcom.mal.LoopbackGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.ClassRule;
import org.junit.Test;

public class UDPCommunicationTest2Test {

    @ClassRule
    public static LoopbackGroup group = new LoopbackGroup();

    @Test(timeout = 20000)
    public void theSixTestsRunOnLoopbackAndEnd() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            UDPCommunicationTest2.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Removing \r lets the expected passages use \n alone whatever line ending the platform
        // prints.
        String trace = buffer.toString().replace("\r", "");
        assertTrue(trace, trace.contains("Length of result 49\nI;11;newDevice;1v;2;W2d;22;I;11;newDevice;1v;2;W2\n"));
        assertTrue(trace, trace.contains("--- testSendAndReceiveHeartBeat ---\nSending heartbeat message of total length 7"
                + " (selector not set)\nHeartBeat received\n  Total length 7\n  Data: h;3;0;G\n"));
        assertTrue(trace, trace.contains("Message received\n  Total length 24\n  Data: S;3;1;2d;12;Unicast data\n"));
        assertTrue(trace, trace.contains("Broadcast message sent\nMessage received\n  Total length 25\n"
                + "  Data: S;3;1;2d;13;Unicast.data1\n"));
        assertTrue(trace, trace.contains("  Data: S;3;1;2+;21;d;7;Unicastd;6;.data2\n"));
        assertTrue(trace, trace.contains("  Data: S;3;1;2R;1;1d;16;Reliable message\n"));
        // Worked: 7 for S;3;1;2, plus 5 for R;1;1, plus 5 for d;37;, plus 37 payload characters
        // gives the printed 54.
        assertTrue(trace, trace.contains("Lost Message received\n  Total length 54\n"
                + "  Data: S;3;1;2R;1;1d;37;Reliable message that will be dropped\n"));
        assertTrue(trace, trace.contains("  Data: S;3;1;2R;1;2d;24;Another reliable message\n"));
    }
}
