/*
 * Runs a device that hosts the incubator alarm service. initDevice creates the window, wraps it in
 * an AlarmService, registers that service with the device context and starts it, all before the
 * base initialisation. stopDevice stops the service before the base shutdown.
 */
package ist.palcom.services.incubator.alarm;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.IOException;

public class IncubatorAlarmDevice extends AbstractUDPDevice {

	AlarmService alarmService;
	AlarmWindow alarmWindow;
	
	protected IncubatorAlarmDevice(DeviceID deviceID) {
		super(deviceID);
	}

	@Override
	protected void initDevice() throws IOException {
		
		alarmWindow = new AlarmWindow();
		alarmService= new AlarmService(context, alarmWindow);
		context.addServiceAtDeviceLevel(alarmService);
		alarmService.start();		
		super.initDevice();
	}
	
	@Override
    protected void stopDevice() throws IOException {
		alarmService.stop();
        super.stopDevice();
    }

	public static void main(String[] args){
		
		IncubatorAlarmDevice device = new IncubatorAlarmDevice(new DeviceID("X:IncubatorAlarm"));
		device.setName("IncubatorAlarm");
		System.out.println("Now running the IncubatorAlarm");
		device.run();

	}	
}
