/*
 * Represents a device address made of a single PRDDevice node, which is kept in child slot 0. The
 * copy, fullCopy and accessor methods all work on that one slot. copy shares the device node with
 * the original, whereas fullCopy recursively duplicates it. Reads go through getChild, while the
 * NoTransform accessor returns the stored node unchanged.
 */
package ist.palcom.resource.descriptor;

public class UnboundDeviceAddress extends DeviceAddress implements Cloneable {

	public void flushCache() {
		super.flushCache();
	}
	public Object clone() throws CloneNotSupportedException {
		UnboundDeviceAddress node = (UnboundDeviceAddress)super.clone();
		return node;
	}
	@SuppressWarnings({"unchecked", "cast"})  
	public ASTNode copy() {
		try {
			UnboundDeviceAddress node = (UnboundDeviceAddress) clone();
			if(children != null) node.children = (ASTNode[]) children.clone();
			return node;
		} catch (CloneNotSupportedException e) {
		}
		// This is reached only when clone throws CloneNotSupportedException, and the caller then
		// receives null.
		System.err.println("Error: Could not clone node of type " +  getClass().getName() + "!");
		return null;
	}
	public ASTNode fullCopy() {
		UnboundDeviceAddress res = (UnboundDeviceAddress) copy();
		for (int i = 0; i < getNumChild(); i++) {
			ASTNode node = getChildNoTransform(i);
			if (node != null) {
				node = node.fullCopy();
			}
			res.setChild(node, i);
		}
		return res;
	}
	/**
	 * Initializes the child array to the correct size.
	 */
	public UnboundDeviceAddress() {
		setChild(null, 0);
	}
	/**
	 * Initializes the child array to the correct size.
	 */
	public UnboundDeviceAddress(PRDDevice p0) {
		// Passing null leaves the slot empty, just as the no-argument constructor does.
		setChild(p0, 0);
	}
	protected int numChildren() {
		return 1;
	}
	public void setPRDDevice(PRDDevice node) {
		setChild(node, 0);
	}
	public PRDDevice getPRDDevice() {
		return (PRDDevice) getChild(0);
	}
	public PRDDevice getPRDDeviceNoTransform() {
		return (PRDDevice) getChildNoTransform(0);
	}
}
