package ist.palcom.collections;

/**
 * Generic Link class for inheritance from specific list node classes.
 *
 */
public class Link {
	private Link prev=null;
	private Link next=null;

	/**
	 * @return the previous Link in this LinkedList. null if first.
	 */
	public Link getPrev() {
		return prev;
	}

	/**
	 * @return the next Link in this LinkedList. null if last.
	 */
	public Link getNext() {
		return next;
	}

	/**
	 * Splices this unattached link in front of newNext, taking over newNext's former predecessor.
	 * Throws if this link already has a neighbour; a lone single-element list member has none and
	 * is not detected.
	 */
	void insertBefore(Link newNext) {
		if (prev==null && next==null) {
			prev=newNext.prev;
			if (prev!=null)
				prev.next=this;
			newNext.prev=this;
			next=newNext;
		} else {
			throw new RuntimeException("Link cannot be inserted, because it is already in a list.");
		}
	}

	void insertAfter(Link newPrev) {
		if (prev==null && next==null) {
			next=newPrev.next;
			if (next!=null)
				next.prev=this;
			newPrev.next=this;
			prev=newPrev;
		} else {
			throw new RuntimeException("Link cannot be inserted, because it is already in a list.");
		}
	}

	/**
	 * Unlinks this node and rejoins its neighbours; safe to call on a link that is in no list.
	 */
	void out() {
		if (prev!=null)
			prev.next=next;
		if (next!=null)
			next.prev=prev;
		prev=null;
		next=null;
	}
}
