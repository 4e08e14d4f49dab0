/*
 * Base for resource addresses in the descriptor tree, supplying default attribute values that
 * subclasses override: no local SID, no match for any LocalSID, and a null device address with a
 * warning. Each attribute call sets a visited marker before computing and clears it after, so
 * re-entering the same attribute on the same node while it is still computing throws a
 * RuntimeException. flushCache and clone reset these markers, and validate hands the address to a
 * ResourceAddressingManager.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.resourceAddressing.ResourceAddressingManager;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractResourceAddress extends Info implements Cloneable {
	public void flushCache() {
		super.flushCache();
	// tryGetLocalSID_visited declared in AbstractResourceAddress
	tryGetLocalSID_visited = false;
	// getDeviceAddress_visited declared in AbstractResourceAddress
	getDeviceAddress_visited = false;
	// matchesLocalSID_LocalSID_visited declared in AbstractResourceAddress
	matchesLocalSID_LocalSID_visited = new HashSet(4);
	}
/**
 * Object.clone copies field references, so the clone gets its own empty visited set instead of
 * sharing the original's.
 */
public Object clone() throws CloneNotSupportedException {
		AbstractResourceAddress node = (AbstractResourceAddress)super.clone();
	// tryGetLocalSID_visited declared in AbstractResourceAddress
	node.tryGetLocalSID_visited = false;
	// getDeviceAddress_visited declared in AbstractResourceAddress
	node.getDeviceAddress_visited = false;
	// matchesLocalSID_LocalSID_visited declared in AbstractResourceAddress
	node.matchesLocalSID_LocalSID_visited = new HashSet(4);
return node;
	}
	public AbstractResourceAddress validate(
    		ResourceAddressingManager m
    ){
        return m.validateAddress(this);
    }
	
    /**
     * Reports zero children to numChildren callers such as ASTNode.getNumChild, so child walks
     * like fullCopy and resetTree visit nothing below an address.
     */
    protected int numChildren(){
        return 0;
    }
    protected boolean tryGetLocalSID_visited = false;
    @SuppressWarnings({"unchecked", "cast"})
    public LocalSID tryGetLocalSID() {
		if (tryGetLocalSID_visited) {
      throw new RuntimeException(
        "Circular definition of attr: tryGetLocalSID in class: ");
    }
    tryGetLocalSID_visited = true;
		LocalSID tryGetLocalSID_value = tryGetLocalSID_compute();
		tryGetLocalSID_visited = false;
		return tryGetLocalSID_value;
		}

    private LocalSID tryGetLocalSID_compute()  {
        return null;  //default case
    }

    protected boolean getDeviceAddress_visited = false;
    @SuppressWarnings({"unchecked", "cast"})
    public DeviceAddress getDeviceAddress() {
		if (getDeviceAddress_visited) {
      throw new RuntimeException(
        "Circular definition of attr: getDeviceAddress in class: ");
    }
    getDeviceAddress_visited = true;
		DeviceAddress getDeviceAddress_value = getDeviceAddress_compute();
		getDeviceAddress_visited = false;
		return getDeviceAddress_value;
		}
    private DeviceAddress getDeviceAddress_compute()  {
        // As the default result, prints a warning naming the runtime class to standard error and
        // yields null.
        System.err.println("***************************************");
        System.err.println("Warning! AbstractResourceAddress.getDeviceAddress() should be overrridden in " + getClass().getName());

        return null;
    }

    /**
     * Tracks the arguments currently being evaluated, so matchesLocalSID may nest for different
     * LocalSIDs but throws when the same one, by equals, recurs.
     */
    protected Set matchesLocalSID_LocalSID_visited = new HashSet(4);
    @SuppressWarnings({"unchecked", "cast"})
    public boolean matchesLocalSID(LocalSID l) {
		Object _parameters = l;
		if (matchesLocalSID_LocalSID_visited.contains(_parameters)) {
      throw new RuntimeException(
        "Circular definition of attr: matchesLocalSID in class: ");
    }
    matchesLocalSID_LocalSID_visited.add(_parameters);
		boolean matchesLocalSID_LocalSID_value = matchesLocalSID_compute(l);
		matchesLocalSID_LocalSID_visited.remove(_parameters);
		return matchesLocalSID_LocalSID_value;
		}

    private boolean matchesLocalSID_compute(LocalSID l)  {
        return false;    //default case
    }

}
