/*
 * Forms the root of a tree that holds a Network in child slot 0 and a ConnectionList in child slot
 * 1. Address lookups are resolved through the network. lookup answers requests from outside the
 * tree. The Define_ methods answer requests that come up from the children. When the asking
 * subtree is one this node handles, the answer is computed here from the network; otherwise the
 * request goes on to this node's parent. Each attribute keeps a re-entrancy guard that clone and
 * flushCache reset.
 */
package ist.palcom.resource.descriptor;

import java.util.HashSet;
import java.util.Set;

public class Universe extends ASTNode implements Cloneable {

	public void flushCache() {
		super.flushCache();
		getBrowserLabel_visited = false;
		// A fresh set discards any addresses left behind by an evaluation that failed part way.
		lookup_Object_visited = new HashSet<>(4);
	}

	public Object clone() throws CloneNotSupportedException {
		Universe node = (Universe) super.clone();
		node.getBrowserLabel_visited = false;
		// The clone gets its own set instead of sharing the original's visited addresses.
		node.lookup_Object_visited = new HashSet<>(4);
		return node;
	}

	@SuppressWarnings({ "unchecked", "cast" })
	public ASTNode copy() {
		try {
			Universe node = (Universe) clone();
			if (children != null)
				node.children = (ASTNode[]) children.clone();
			return node;
		} catch (CloneNotSupportedException e) {
		}
		System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
		return null;
	}

	public ASTNode fullCopy() {
		Universe res = (Universe) copy();
		for (int i = 0; i < getNumChild(); i++) {
			ASTNode node = getChildNoTransform(i);
			if (node != null) {
				node = node.fullCopy();
			}
			res.setChild(node, i);
		}
		return res;
	}

	public Object[] getChildArray() {
		// Returns the network and the connection list, in slot order.
		Object[] tmp = new Object[2];
		tmp[0] = getNet();
		tmp[1] = getConnections();
		return tmp;
	}

	/**
	 * Initializes the child array to the correct size.
	 */
	public Universe() {
		setChild(null, 0);
		setChild(null, 1);
	}

	/**
	 * Initializes the child array to the correct size.
	 */
	public Universe(Network p0, ConnectionList p1) {
		setChild(p0, 0);
		setChild(p1, 1);
	}

	protected int numChildren() {
		return 2;
	}

	public void setNet(Network node) {
		setChild(node, 0);
	}

	public Network getNet() {
		return (Network) getChild(0);
	}

	public Network getNetNoTransform() {
		return (Network) getChildNoTransform(0);
	}

	public void setConnections(ConnectionList node) {
		setChild(node, 1);
	}

	public ConnectionList getConnections() {
		return (ConnectionList) getChild(1);
	}

	public ConnectionList getConnectionsNoTransform() {
		return (ConnectionList) getChildNoTransform(1);
	}

	protected boolean getBrowserLabel_visited = false;

	public String getBrowserLabel() {
		if (getBrowserLabel_visited) {
			throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
		}
		getBrowserLabel_visited = true;
		String getBrowserLabel_value = getBrowserLabel_compute();
		getBrowserLabel_visited = false;
		return getBrowserLabel_value;
	}

	private String getBrowserLabel_compute() {
		return "Universe";
	}

	/**
	 * Addresses that are currently being looked up. Requesting the same address again during its
	 * own lookup throws instead of recursing.
	 */
	protected Set lookup_Object_visited = new HashSet<>(4);

	/**
	 * The method is synchronized, so only one thread at a time uses the visited set. Lookups of
	 * different addresses can still nest, and only a repeat of an address that is still in
	 * progress counts as circular.
	 */
	public synchronized NetworkNode lookup(Object address) {
		Object _parameters = address;
		if (lookup_Object_visited.contains(_parameters)) {
			throw new RuntimeException("Circular definition of attr: lookup in class: ");
		}
		lookup_Object_visited.add(_parameters);
		NetworkNode lookup_Object_value = lookup_compute(address);
		lookup_Object_visited.remove(_parameters);
		return lookup_Object_value;
	}

	private NetworkNode lookup_compute(Object address) {
		synchronized (this) {
			return getNet().lookup(address);
		}
	}

	/**
	 * When the request comes from the network subtree, this node is that subtree's universe;
	 * requests from any other child are passed upward.
	 */
	public Universe Define_Universe_universe(ASTNode caller, ASTNode child) {
		if (caller == getNetNoTransform()) {
			return this;
		} else
			return getParent().Define_Universe_universe(this, caller);
	}

	public ist.palcom.resource.descriptor.Service Define_Service_inhProv(ASTNode caller, ASTNode child, Connection c) {
		if (caller == getConnectionsNoTransform()) {
			// For nodes under the connection list, the provider is found by a local network lookup
			// of the connection's provider address. The result is cast to Service, so a
			// non-service node throws ClassCastException.
			NetworkNode n = getNet().localLookup(c.getInfo().getProviderAddress());
			return (Service) n;
		} else
			return getParent().Define_Service_inhProv(this, caller, c);
	}

	public ist.palcom.resource.descriptor.Service Define_Service_inhCust(ASTNode caller, ASTNode child, Connection c) {
		if (caller == getConnectionsNoTransform()) {
			// Works like the provider case, but uses the connection's customer address.
			NetworkNode n = getNet().localLookup(c.getInfo().getCustomerAddress());
			return (Service) n;
		} else
			return getParent().Define_Service_inhCust(this, caller, c);
	}

	public NetworkNode Define_NetworkNode_lookup(ASTNode caller, ASTNode child, Object address) {
		// Lookups requested from inside the network are resolved locally, and null is returned
		// when no node matches the address.
		if (caller == getNetNoTransform()) {
			synchronized (this) {
				NetworkNode n = getNet().localLookup(address);
				if (n != null) {
					return n;
				}
				return null;
			}
		} else
			return getParent().Define_NetworkNode_lookup(this, caller, address);
	}

}
