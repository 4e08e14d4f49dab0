/*
 * Gives a device a UDPDeviceContext, so its modules communicate through a UDP media manager that
 * runs on the device's own scheduler.
 */
package ist.palcom.device;

import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;

/**
 * A device that communicates over UDP.
 */
public abstract class AbstractUDPDevice extends AbstractDevice {

	public AbstractUDPDevice(DeviceID deviceID) {
		super(deviceID);
	}

	protected DeviceContext createDeviceContext(DeviceID deviceID, PalcomScheduler scheduler) {
		return new UDPDeviceContext(deviceID, scheduler);
	}
}
