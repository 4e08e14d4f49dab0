/*
 * Runs a device that hosts a DisplayService, with a DeviceIO attached to its context so the
 * service can publish value events to listeners such as the GUI. initDevice creates, registers and
 * starts the service before the base initialisation, and stopDevice stops it first.
 */
package ist.palcom.services.incubator.display;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.DeviceIO;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.IOException;

public class DisplayDevice extends AbstractUDPDevice {

	private DisplayService displayService;
	
	public DisplayDevice(DeviceID deviceID) {
		super(deviceID);
	}
	
	@Override
	protected void initDevice() throws IOException {
		displayService = new DisplayService(context);
		context.addServiceAtDeviceLevel(displayService);
		displayService.start();
		super.initDevice();
	}
	
	@Override
    protected void stopDevice() throws IOException {
		displayService.stop();
        super.stopDevice();
    }
	
	@Override
	protected DeviceContext createDeviceContext(DeviceID deviceID, PalcomScheduler scheduler) {
		DeviceContext dc = super.createDeviceContext(deviceID, scheduler);
		// The DeviceIO is attached here because DisplayService puts its ValueEvents through the
		// context's DeviceIO.
		dc.setDeviceIO(new DeviceIO(scheduler));
		return dc;
	}
	
	public static void main(String[] args) {
		String uniqueString;
		// Without an argument, the current time is used so the device ID differs between runs.
		if (args.length > 0)
			uniqueString = args[0];
		else 
			uniqueString = Integer.toString(ist.palcom.base.System.instance().time());
		DisplayDevice device = new DisplayDevice(new DeviceID("A:displaydevice" + uniqueString));
		device.setName("Display");
		device.run();
	}
}
