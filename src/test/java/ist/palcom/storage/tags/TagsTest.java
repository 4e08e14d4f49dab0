/*
 * Tags records by id under string tags and reads the ids back for each tag.
 */
package ist.palcom.storage.tags;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TagsTest {

	/**
	 * A minimal Taggable in which only the id matters.
	 */
	static class Rec implements Taggable {
		int id;
		Rec(int id) { this.id = id; }
		public int getid() { return id; }
		public void setid(int id) { this.id = id; }
		public byte[] persist() { return new byte[0]; }
		public void resurrect(byte[] b) { }
	}

	@Test
	public void severalTagsKeepTheirIds() {
		Tags tags = new Tags();
		Rec r7 = new Rec(7), r3 = new Rec(3);
		tags.set(r7, "GP1");
		tags.set(r3, "GP1");
		tags.set(r3, "GP2");
		// Setting the same tag again adds no second 7; ids stay in first-tagged order.
		tags.set(r7, "GP1");
		assertArrayEquals(new int[] {7, 3}, tags.get("GP1"));
		assertArrayEquals(new int[] {3}, tags.get("GP2"));
		// An unknown tag gives an empty array, not null.
		assertEquals(0, tags.get("unknown").length);
	}

}
