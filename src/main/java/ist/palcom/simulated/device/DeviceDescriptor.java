package ist.palcom.simulated.device;

import ist.palcom.resource.descriptor.DeviceID;

/**
 * A simulated device as a device factory keeps it: its ID, its name and its type (the class name
 * of its window).
 */
public class DeviceDescriptor {
	/**
	 * The ID is fixed and is the key for lookups. name and type are null until set.
	 */
	public final DeviceID deviceID;
	public String name;
	public String type;

	public DeviceDescriptor(DeviceID deviceID) {
		this.deviceID = deviceID;
	}
}
