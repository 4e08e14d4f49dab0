/*
 * An event carrying a remote device's URN and a technology name, both set only by the constructor
 * and read back through getters, with no way to change them later.
 */
package ist.palcom.services.communication.rascal.comm;

import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

public class RemoteDeviceDisappearedEvent extends SensorEvent{
	private URN remoteDevice;
	private String technoogy;
	
	public RemoteDeviceDisappearedEvent(URN remoteDevice, String technoogy) {
		super();
		this.remoteDevice = remoteDevice;
		this.technoogy = technoogy;
	}

	public URN getRemoteDevice() {
		return remoteDevice;
	}

	public String getTechnoogy() {
		return technoogy;
	}

}
