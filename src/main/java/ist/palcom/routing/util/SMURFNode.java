package ist.palcom.routing.util;

import ist.palcom.collections.LinkedList;
import ist.palcom.collections.Link;
import ist.palcom.resource.descriptor.URL;

/**
 * A node known to SMURF routing: its address and the neighbours it has advertised.
 */
public class SMURFNode extends Link {

	private URL address;
	/**
	 * SMURFNode extends Link so nodes can be kept in these LinkedLists.
	 */
	private LinkedList neighbours = new LinkedList();

	public SMURFNode(URL address) {
		this.address = address;
	}

	public URL getAddress() {
		return address;
	}

	/**
	 * Returns the list itself, so callers change this node's neighbours directly.
	 */
	public LinkedList getNeighbours() {
		return neighbours;
	}
}
