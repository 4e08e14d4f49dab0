package ist.palcom.collections;

import java.util.ArrayList;

/**
 * Simple Set implementation backed by an ArrayList. Lookups are linear, and elements keep the
 * order they were added in, so toArray() lines up with LinearMap.values().
 *
 */
public class LinearSet {
	private ArrayList elements = new ArrayList();

	/**
	 * Adds the element unless an equal one is in the Set.
	 * @return true if the element was added
	 */
	public boolean add(Object o) {
		// Equality uses equals and is linear, so n adds cost O(n²).
		if (contains(o))
			return false;
		elements.add(o);
		return true;
	}

	/**
	 * @return true if an equal element was found and removed
	 */
	public boolean remove(Object o) {
		// Removes the first equal element; add keeps at most one.
		return elements.remove(o);
	}

	public boolean contains(Object o) {
		return elements.contains(o);
	}

	/**
	 * @return the elements in the order they were added
	 */
	public Object[] toArray() {
		return elements.toArray();
	}
}
