/*
 * Runs a UDP-based device named "RFID Device" whose only service is an RFIDService. The
 * constructor adds the service at device level and starts it. main builds the device with a fixed
 * device ID and enters its run loop.
 */
package ist.palcom.services.id.rfid;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class RFIDDevice extends AbstractUDPDevice {
	
	public RFIDDevice(DeviceID deviceID) throws IOException {
		super(deviceID);
		
		setName("RFID Device");
		AbstractService service = new RFIDService(getDeviceContext());
		context.addServiceAtDeviceLevel(service);
		service.start();
	}

	public static void main(String[] args) throws Exception {
		
		RFIDDevice device = new RFIDDevice(new DeviceID("X:rfid"));
		device.run();
	}

}
