package ist.palcom.services.saturimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pulse oximeter's lines read from COM2, which the javax.comm stand-in maps to a file.
 */
public class SerialLineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTimestampSpo2AndHeartrateAndKeepsThemOverLinesThatDoNotParse() throws Exception {
		File com2 = folder.newFile("com2");
		Files.write(com2.toPath(), ("2008-01-01 12:00:00 SPO2=098 BPM=072 PI=01.2\n"
				+ "NO SENSOR\n"
				+ "2008-01-01 12:00:01 SPO2=097\n").getBytes());
		System.setProperty("javax.comm.COM2", com2.getPath());
		// Opens COM2 as the property maps it.
		SerialLine line = new SerialLine();

		assertTrue(line.readCommand());
		// The timestamp is the first 17 characters, so the seconds are cut off.
		assertEquals("2008-01-01 12:00:", line.getTimestamp());
		assertEquals("098", line.getSPO2());
		assertEquals("072", line.getHeartrate());

		// no fields: the values read before stay
		assertTrue(line.readCommand());
		assertEquals("098", line.getSPO2());
		// a field is taken only when ten characters follow its name
		assertTrue(line.readCommand());
		// "=097" gives four characters after SPO2, fewer than ten, so 097 is not taken.
		assertEquals("2008-01-01 12:00:", line.getTimestamp());
		assertEquals("098", line.getSPO2());

		// end of the stream
		assertFalse(line.readCommand());
		assertEquals("072", line.getHeartrate());
		// Releases the file the port was reading.
		line.closePort();
	}
}
