package ist.palcom.simulated.handheld;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.DeviceID;

/**
 * A simulated handheld device, shown by a {@link HandheldGUI}; subclasses add its services.
 */
public class Handheld extends AbstractUDPDevice {

	public Handheld(DeviceID deviceID, HandheldGUI gui) {
		super(deviceID);
	}
}
