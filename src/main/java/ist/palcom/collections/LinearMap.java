package ist.palcom.collections;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Simple Map implementation backed by an ArrayList. Lookups are linear.
 *
 */
public class LinearMap {
	/**
	 * Entries stay in insertion order, so keySet() and values() list them in the order keys were
	 * first put; replacing a value keeps its position.
	 */
	private ArrayList notices = new ArrayList();

	/**
	 * Test whether the Map contains an entry whose key matches that
	 * given as argument.
	 * @param key the key to be searched
	 * @return true if a matching key is found in the Map
	 */
	public boolean containsKey(Object key) {
		return findNotice(key) != null;
	}

	/**
	 * Returns the first entry whose key equals the argument; a null key matches only an entry
	 * stored under null. Equality is decided by the stored key's equals(), not the argument's.
	 */
	private Notice findNotice(Object key) {
		for (Iterator iter = notices.iterator(); iter.hasNext();) {
			Notice n = (Notice)iter.next();
			if (key==null && n.key==null)
				return n;
			if (n.key!=null && n.key.equals(key))
				return n;
		}

		return null;
	}

	/**
	 * Get the value associated with the given key
	 * @param key the key to look for
	 * @return the value corresponding to the first matching key, or
	 * null if no match is found.
	 */
	public Object get(Object key) {
		Notice n = findNotice(key);
		if (n != null)
			return n.val;
		else
			return null;
	}

	/**
	 * @return the keys in the Map in a LinearSet
	 */
	public LinearSet keySet() {
		LinearSet s = new LinearSet();
		for (Iterator iter = notices.iterator(); iter.hasNext();) {
			Notice n = (Notice)iter.next();
			s.add(n.key);
		}
		return s;
	}

	/**
	 * @return the values in the Map in an ArrayList
	 */
	public ArrayList values() {
		ArrayList s = new ArrayList();
		for (Iterator iter = notices.iterator(); iter.hasNext();) {
			Notice n = (Notice)iter.next();
			s.add(n.val);
		}
		return s;
	}

	/**
	 * Add a new entry to the Map. If an entry with a matching key
	 * already exists, its value is replaced.
	 * @param key the key for the entry to be added
	 * @param val the value for the entry to be added
	 */
	public void put(Object key, Object val) {
		Notice n = findNotice(key);
		if (n != null)
			n.val = val;
		else
			notices.add(new Notice(key,val));
	}

	/**
	 * Remove the entry corresponding to the key, if it exists.
	 * @param key the entry corresponding to this key will be removed
	 * @return the value of the removed entry, or null if none was found
	 */
	public Object remove(Object key) {
		// A null return is ambiguous: it means either no entry or an entry whose value was null.
		// Use containsKey() to tell them apart.
		Object result = null;
		Notice n = findNotice(key);
		if (n!=null) {
			result = n.val;
			notices.remove(n);
		}
		return result;
	}

	private class Notice {
		Object key;
		Object val;

		Notice(Object k, Object v) {
			key=k;
			val=v;
		}
	}

	/**
	 * Replaces the backing list instead of emptying it, so lists returned earlier by values() are
	 * unaffected either way.
	 */
	public void clear() {
		notices = new ArrayList();
	}

	public int size() {
		return notices.size();
	}

	public boolean isEmpty() {
		return notices.isEmpty();
	}

}
