/*
 * Runs All.main with System.out redirected into a buffer, then requires exactly ten printed lines,
 * each a word of letters, a colon, then the lowercase alphabet, the ten digits and a full stop.
 */
package ist.palcom.jtst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class AllTest {

    @org.junit.Test
    public void everyTestPrintsItsFullLine() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            All.main(new String[0]);
        } finally {
            // Restored in finally, so output after a failing main goes to the console again.
            System.setOut(out);
        }
        // Splitting on \r?\n accepts both Windows and Unix line endings; trim drops the final
        // newline so it yields no empty line.
        String[] lines = buffer.toString().trim().split("\r?\n");
        assertEquals(10, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], lines[i].matches("[A-Za-z]+: abcdefghijklmnopqrstuvwxyz0123456789\\."));
        }
    }
}
