/*
 * Tests PersistentStore on an in-memory ByteStorage and on a FileStorage in a temporary folder.
 * Records are added, replaced, deleted and read by index. Then a second store is opened on the
 * same storage with the last flag false, and it must find the records the first one wrote. Bytes
 * is the smallest possible Persistent: the bytes of its string.
 */
package ist.palcom.storage.persistent;

import static org.junit.Assert.assertEquals;

import ist.palcom.storage.pfs.ByteStorage;
import ist.palcom.storage.pfs.FileStorage;
import ist.palcom.storage.pfs.Storage;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A record that is just its bytes. */
	static class Bytes implements Persistent {
		String s;
		Bytes(String s) { this.s = s; }
		public byte[] persist() { return s.getBytes(); }
		public void resurrect(byte[] b) { s = new String(b); }
	}

	/**
	 * Reads the record at the given index into an empty Bytes through resurrect and returns its
	 * string.
	 */
	static String read(PersistentStore ps, int index) {
		Bytes b = new Bytes(null);
		ps.get(index, b);
		return b.s;
	}

	@Test
	public void recordsWrittenOnByteStorageReadBack() {
		Storage storage = new ByteStorage("/");
		PersistentStore ps = new PersistentStore(storage, "p.dat", true);
		// add returns the record count after adding, while indexes start at 0: "one" is read at 0.
		assertEquals(1, ps.add(new Bytes("one")));
		assertEquals(2, ps.add(new Bytes("second")));
		ps.add(new Bytes("3"));
		assertEquals("second", read(ps, 1));
		assertEquals("one", read(ps, 0));

		// reopening walks the count and the lengths written in the file
		PersistentStore again = new PersistentStore(storage, "p.dat", false);
		assertEquals(3, again.size());
		assertEquals("3", read(again, 2));
	}

	@Test
	public void setAndDeleteAreSeenAfterReopening() {
		Storage storage = new ByteStorage("/");
		PersistentStore ps = new PersistentStore(storage, "p.dat", true);
		ps.add(new Bytes("a"));
		ps.add(new Bytes("b"));
		ps.add(new Bytes("c"));
		ps.set(0, new Bytes("A2"));
		// A record whose persist throws IOException leaves record 2 as it was ("c").
		ps.set(2, new Persistent() {
			public byte[] persist() throws IOException { throw new IOException("disk full"); }
			public void resurrect(byte[] b) {}
		});
		assertEquals("c", read(ps, 2));
		// Deleting index 1 shifts the later records down, so "c" moves from 2 to 1.
		ps.delete(1);
		assertEquals(2, ps.size());
		assertEquals("c", read(ps, 1));

		PersistentStore again = new PersistentStore(storage, "p.dat", false);
		assertEquals(2, again.size());
		// After reopening, the replaced record "A2" comes after "c", so the order differs from the
		// store that wrote them.
		assertEquals("c", read(again, 0));
		assertEquals("A2", read(again, 1));
	}

	@Test
	public void recordsWrittenOnFileStorageSurviveClosing() throws Exception {
		String file = folder.getRoot() + "/p.dat";
		// The storage is given the folder, and the store is given the full file path.
		PersistentStore ps = new PersistentStore(new FileStorage(folder.getRoot().getPath()), file, true);
		ps.add(new Bytes("one"));
		ps.add(new Bytes("second"));
		assertEquals("one", read(ps, 0));
		ps.close();

		PersistentStore again = new PersistentStore(new FileStorage(folder.getRoot().getPath()), file, false);
		assertEquals(2, again.size());
		assertEquals("second", read(again, 1));
		again.add(new Bytes("3"));
		assertEquals("3", read(again, 2));
		// 4 + 3 × 4 + 3 + 6 + 1 = 26 bytes: a 4-byte count, a 4-byte length for each of the three
		// records, then the bytes of "one", "second" and "3".
		assertEquals(4 + 3 * 4 + 3 + 6 + 1, new java.io.File(file).length());
	}
}
