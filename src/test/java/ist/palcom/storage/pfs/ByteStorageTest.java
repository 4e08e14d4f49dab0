/*
 * Uses ByteStorage through the Storage interface. A named file keeps a position that writes and
 * reads move forward and seek sets, and a write may overwrite and extend the file in one call.
 */
package ist.palcom.storage.pfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteStorageTest {

	@Test
	public void writtenBytesReadBackAfterSeek() throws Exception {
		Storage storage = new ByteStorage("/");
		storage.create("a.txt");
		storage.writeBytes("a.txt", new byte[] {1, 2, 3, 4, 5}, 0, 5);
		// The position is left after the last written byte.
		assertEquals(5, storage.pos("a.txt"));
		storage.seek("a.txt", 1);
		byte[] back = new byte[3];
		assertEquals(3, storage.readBytes("a.txt", back, 0, 3));
		assertArrayEquals(new byte[] {2, 3, 4}, back);
		// The single read continues at position 4 and returns the byte 5.
		assertEquals(5, storage.read("a.txt"));
	}

	@Test
	public void fileNeverCreatedHasNoId() {
		ByteStorage storage = new ByteStorage("/");
		storage.create("a.txt");
		// The first created file gets id 0; a name never created gives -1.
		assertEquals(0, storage.fd("a.txt"));
		assertEquals(-1, storage.fd("never.txt"));
	}

	@Test
	public void writeThatOverwritesThenAppendsEndsAfterTheLastByte() throws Exception {
		Storage storage = new ByteStorage("/");
		storage.create("a.txt");
		storage.writeBytes("a.txt", new byte[] {1, 2, 3}, 0, 3);
		storage.seek("a.txt", 1);
		// Overwrites 2 and 3, then appends 6 and 7, giving {1,4,5,6,7} with the position at 5; the
		// write of 8 then extends the file to six bytes.
		storage.writeBytes("a.txt", new byte[] {4, 5, 6, 7}, 0, 4);
		assertEquals(5, storage.pos("a.txt"));
		storage.write("a.txt", 8);
		storage.seek("a.txt", 0);
		byte[] back = new byte[7];
		// Seven bytes are asked for but six are read, and the last slot of back keeps its 0.
		assertEquals(6, storage.readBytes("a.txt", back, 0, 7));
		assertArrayEquals(new byte[] {1, 4, 5, 6, 7, 8, 0}, back);
	}
}
