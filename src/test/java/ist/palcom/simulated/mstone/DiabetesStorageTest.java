/*
 * Stores DiabetesTest records in DiabetesStorage, tags some of them, and checks that find returns
 * the stored records whose ids carry the tag. The first two tests use the in-memory ByteStorage;
 * the last writes through FileStorage, closes, and reopens the same file.
 */
package ist.palcom.simulated.mstone;

import static org.junit.Assert.assertEquals;

import ist.palcom.storage.pfs.ByteStorage;
import ist.palcom.storage.pfs.FileStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiabetesStorageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void findsTheTestsTaggedGP1() {
		DiabetesStorage ds = new DiabetesStorage(new ByteStorage("/"), "ds.dat");
		// create sets up a new store before anything is added; the reopened store below uses open
		// instead.
		ds.create();
		DiabetesTest[] dt = {new DiabetesTest("test-1"), new DiabetesTest("test-2"), new DiabetesTest("test-3")};
		for (int i = 0; i < dt.length; i++)
			ds.add(dt[i]);
		ds.tag(dt[0], "GP1");
		ds.tag(dt[1], "GP1");
		ds.tag(dt[2], "GP2");
		DiabetesTest[] found = ds.find("GP1");
		assertEquals(2, found.length);
		assertEquals("test-1", found[0].getTest());
		assertEquals("test-2", found[1].getTest());
	}

	@Test
	public void findReadsTheRecordsOfTheKeys() {
		DiabetesStorage ds = new DiabetesStorage(new ByteStorage("/"), "ds.dat");
		ds.create();
		// The ids include a duplicate 3 and a 0, to show that find matches records by id, not by
		// position.
		int[] ids = {7, 3, 12, 0, 3};
		for (int i = 0; i < ids.length; i++) {
			DiabetesTest dt = new DiabetesTest("test-" + i);
			dt.setid(ids[i]);
			ds.add(dt);
		}
		DiabetesTest unstored = new DiabetesTest("test-99");
		unstored.setid(99);
		// Tagged in the order id 12, id 99, id 3: find yields test-2 for 12, nothing for 99, and
		// then both id-3 records, test-1 and test-4, in storage order.
		ds.tag(ds.get(2), "GP1");
		ds.tag(unstored, "GP1");
		ds.tag(ds.get(1), "GP1");
		DiabetesTest[] found = ds.find("GP1");
		assertEquals(3, found.length);
		assertEquals("test-2", found[0].getTest());
		assertEquals(12, found[0].getid());
		// both records with id 3, and nothing for the id that no record holds
		assertEquals("test-1", found[1].getTest());
		assertEquals("test-4", found[2].getTest());
		assertEquals(0, ds.find("none").length);
	}

	@Test
	public void storeOnFileStorageSurvivesARestart() {
		// The full path inside the folder is passed as the file name.
		String file = folder.getRoot() + "/ds.dat";
		DiabetesStorage ds = new DiabetesStorage(new FileStorage(folder.getRoot().getPath()), file);
		ds.create();
		ds.add(new DiabetesTest("test-1"));
		ds.add(new DiabetesTest("test-2"));
		// The first store is closed before a second one opens the same file.
		ds.close();

		DiabetesStorage restarted = new DiabetesStorage(new FileStorage(folder.getRoot().getPath()), file);
		restarted.open();
		assertEquals(2, restarted.size());
		assertEquals("test-2", restarted.get(1).getTest());
		// Tagging works on a reopened store.
		restarted.tag(restarted.get(1), "GP1");
		assertEquals("test-2", restarted.find("GP1")[0].getTest());
	}
}
