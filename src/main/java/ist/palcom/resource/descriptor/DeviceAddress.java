/*
 * Identifies a device by wrapping a single PRDDevice child. Two addresses are equal when their
 * PRDDevices report being about the same entity, and an address can also equal a bare PRDDevice.
 * Serialization writes only the device ID element. toString and getDeviceAddress use the same
 * flag-based guard against re-entry as the other attribute methods.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

public class DeviceAddress extends AbstractResourceAddress implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getDeviceAddress_visited = false;
    toString_visited = false;
  }

  /**
   * Resets the re-entry flags so the copy starts with no evaluation in progress.
   */
  public Object clone() throws CloneNotSupportedException {
    DeviceAddress node = (DeviceAddress) super.clone();
    node.getDeviceAddress_visited = false;
    node.toString_visited = false;
    return node;
  }

  public ASTNode copy() {
    try {
      DeviceAddress node = (DeviceAddress) clone();
      if (children != null) node.children = (ASTNode[]) children.clone();
      return node;
    }
    catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }

  public ASTNode fullCopy() {
    DeviceAddress res = (DeviceAddress) copy();
    for (int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if (node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }

  /**
   * Wraps the ID in a new PRDDevice and stores it as the only child.
   */
  public DeviceAddress(DeviceID id)
  {
	  this(new PRDDevice(id));
  }
  
  /*
   * Matches the given DeviceID against the DeviceID of this address
   */
  public boolean matches(DeviceID did){
	  // Compares only the DeviceID, using its equals method.
	  boolean result = this.getPRDDevice().getDeviceID().equals(did);
	  return result;
  }
   
  public boolean matches(DeviceAddress did) {
	  boolean result = this.equals(did);
	  return result;
  }
  
  /**
   * A null or unrelated argument gives false. PRDDevice arguments are compared directly, without
   * being wrapped in an address.
   */
  public boolean equals(Object o) {
	  if (o instanceof DeviceAddress) {
		  boolean result = this.getPRDDevice().isAboutTheSameEntityAs(((DeviceAddress)o).getPRDDevice());
		  return result;
	  } else if (o instanceof PRDDevice) {
		  return this.getPRDDevice().isAboutTheSameEntityAs((PRDDevice)o);
	  } 
	  return false;
  }

  public void writeXMLElement(KXmlSerializer serializer) throws IOException
	{
	  // Emits only the DeviceID element, with no enclosing tag for the address itself.
	  getPRDDevice().getDeviceID().writeXMLElement(serializer);
	}
  
  /**
   * Leaves the PRDDevice slot empty. matches, equals and toString throw NullPointerException until
   * setPRDDevice is called.
   */
  public DeviceAddress() {
    super();

    setChild(null, 0);

  }

  public DeviceAddress(PRDDevice p0) {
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

  protected boolean getDeviceAddress_visited = false;

  public DeviceAddress getDeviceAddress() {
    if (getDeviceAddress_visited) throw new RuntimeException("Circular definition of attr: getDeviceAddress in class: ");
    getDeviceAddress_visited = true;
    DeviceAddress getDeviceAddress_value = getDeviceAddress_compute();
    getDeviceAddress_visited = false;
    return getDeviceAddress_value;
  }

  private DeviceAddress getDeviceAddress_compute() {
	  // An address is its own device address.
	  return this;
  }

  protected boolean toString_visited = false;

  public String toString() {
    if (toString_visited) throw new RuntimeException("Circular definition of attr: toString in class: ");
    toString_visited = true;
    String toString_value = toString_compute();
    toString_visited = false;
    return toString_value;
  }

  /**
   * Delegates the text to the PRDDevice.
   */
  private String toString_compute() {
    return getPRDDevice().toString();
  }

}
