package ist.palcom.storage.tags;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps a tag to the ids of the records tagged with it, each id once, in the order they were
 * tagged.
 */
public class Tags {
	Hashtable tags = new Hashtable();

	public void set(Taggable t, String tag) {
		Vector ids = (Vector) tags.get(tag);
		if (ids == null) {
			ids = new Vector();
			tags.put(tag, ids);
		}
		// Vector.contains compares with equals, so the same id is kept once per tag.
		Integer id = new Integer(t.getid());
		if (!ids.contains(id))
			ids.addElement(id);
	}

	/**
	 * An unknown tag gives an empty array.
	 */
	public int[] get(String tag) {
		Vector ids = (Vector) tags.get(tag);
		// A fresh array each call, so changing it does not change the tags.
		int[] keys = new int[ids == null ? 0 : ids.size()];
		for (int i = 0; i < keys.length; i++)
			keys[i] = ((Integer) ids.elementAt(i)).intValue();
		return keys;
	}
}
