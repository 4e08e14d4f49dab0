package ist.palcom.collections;

/**
 * Generic Linked List that takes any Objects extending Link as nodes.
 * The linked list can be extended by extending the Link class,
 * either in a specific class for this sort of list, or through an
 * anonymous or a private inner class, e.g.:
 *
 * <code>
 * class MyList extends LinkedList {
 *         private class MyNode extends Link {
 *                 ... fields and methods may be included here ...
 *         }
 * }
 * </code>
 *
 */
public class LinkedList {
	/**
	 * Invariant: first and last are both null or both non-null, and first has no prev and last has
	 * no next.
	 */
	private Link first=null;
	private Link last=null;

	/**
	 * @return the first link in this LinkedList
	 */
	public Link getFirst() {
		return first;
	}

	/**
	 * @return the last link in this LinkedList
	 */
	public Link getLast() {
		return last;
	}

	/**
	 * Remove the first Link from the LinkedList, and return it.
	 * @return the first Link removed from the LinkedList or null if
	 * the List is empty.
	 */
	public Link removeFirst() {
		if (first==null)
			return null;

		Link result=first;
		remove(first);
		return result;
	}

	/**
	 * Insert a new Link in the List.
	 * @param newLink the Link to insert in the List
	 * @param linkInList a Link that is already in this LinkedList
	 */
	public void insertAfter(Link newLink, Link linkInList) {
		// Only last needs updating here; linkInList is assumed to be in this list, otherwise the
		// other list's links change while this list's ends stay stale.
		newLink.insertAfter(linkInList);
		if (last == linkInList)
			last = newLink;
	}

	/**
	 * Remove a Link from the LinkedList
	 * @param link the Link to remove from the LinkedList
	 */
	public void remove(Link link) {
		// Ends must be moved before out() clears the link's neighbours. For a one-element list
		// both become null, which makes isEmpty() true.
		if (link == first)
			first = first.getNext();
		if (link == last)
			last = last.getPrev();
		link.out();
	}

	/**
	 * Insert a new first in the List
	 * @param link the Link that should be first
	 */
	public void insertFirst(Link link) {
		if (isEmpty()) {
			first = link;
			last = link;
		} else {
			// Throws from Link.insertBefore if the link is already part of a list, leaving first
			// unchanged.
			link.insertBefore(first);
			first = link;
		}
	}

	/**
	 * Insert a new last in the List
	 * @param link the Link that should be last
	 */
	public void insertLast(Link link) {
		if (isEmpty()) {
			first = link;
			last = link;
		} else {
			link.insertAfter(last);
			last = link;
		}
	}

	/**
	 * Disconnect all links in the list.
	 */
	public void clear() {
		// Removes links one at a time so each is fully detached and can be inserted into another
		// list later.
		while (!isEmpty())
			removeFirst();
	}

	public boolean isEmpty() {
		return first==null;
	}

	/**
	 * Walks the whole list, so this costs time proportional to the length.
	 */
	public int getSize() {
	  int size = 0;
	  for (Link link = getFirst(); link != null; link = link.getNext())
	    size++;
	  return size;
	}
}
