/*
 * Builds a device from an identifier and a friendly name, then runs the inherited device
 * initialization.
 */
package ist.palcom.device;

import ist.palcom.resource.descriptor.DeviceID;

import java.io.IOException;

public class GenericDevice extends AbstractUDPDevice
{

	public GenericDevice(DeviceID id, String name) throws IOException
	{
		super(id);
		setName(name);
		initDevice();
	}
}
