/*
 * Runs the PalcomThreadsTest main program with System.out sent into a buffer, puts the real stream
 * back, and then checks the captured text for the trace that each scenario should leave, in order
 * within each fragment.
 */
package ist.palcom.palcomthreads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.palcomthreads.test.PalcomThreadsTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PalcomThreadsTestJobTest {

    @Test(timeout = 20000)
    public void allNineTestsPrintTheirTracesAndEnd() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on so that each println reaches the buffer as it is written.
        System.setOut(new PrintStream(buffer, true));
        try {
            PalcomThreadsTest.main(new String[0]);
        } finally {
            // Restored in finally so that a failing or throwing main does not leave later output
            // captured.
            System.setOut(out);
        }
        // Carriage returns are dropped so the expected fragments, written with bare newlines, also
        // match Windows line endings.
        String trace = buffer.toString().replace("\r", "");
        assertTrue(trace, trace.contains("t1 - 1\nt2 - 1\nt1 - 2\nt2 - 2\nt2 done.\nt1 - 3\nt1 done.\n"));
        assertTrue(trace, trace.contains("Consumer wants to consume.\nProducer produces now.\nProducer done.\n"
                + "Consumer consumes now.\n"));
        assertTrue(trace, trace.contains("Consumer wants to consume.\nProducer produces 1.\nProducer done.\n"
                + "Consumer consumes 1.\n"));
        assertTrue(trace, trace.contains("Producer done.\nConsumer got an event.\n"));
        assertTrue(trace, trace.contains("1 second(s).\n2 second(s).\n3 second(s).\nDone.\n"));
        // The number of pieces minus one counts the phrase's occurrences; this holds because the
        // trace ends with "Producer done.", not with the phrase.
        assertEquals(1, trace.split("terminate on one's own thread").length - 1);
        assertEquals(1, trace.split("terminate on another thread").length - 1);
        assertTrue(trace, trace.contains("Consumer received data.\n"));
        assertTrue(trace, trace.contains("I/O timed out, as expected.\nConsumer done.\n"));
        // Trim removes the final newline so the trace must end exactly on this line.
        assertTrue(trace, trace.trim().endsWith("Producer done."));
        assertTrue(trace, !trace.contains("Error"));
    }
}
