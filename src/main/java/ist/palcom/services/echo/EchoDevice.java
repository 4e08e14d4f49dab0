/*
 * Runs a UDP device hosting one echo service. initDevice creates the EchoService from the device
 * context, registers it at device level and starts it before the superclass initialization;
 * stopDevice stops it before the superclass shutdown.
 */
package ist.palcom.services.echo;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.IOException;

public class EchoDevice extends AbstractUDPDevice {

	private EchoService echoService;

	public EchoDevice(ist.palcom.resource.descriptor.DeviceID d)
	{
		super(d);
	}

	protected void initDevice() throws IOException
	{
		echoService = new EchoService(context);
		context.addServiceAtDeviceLevel(echoService);
		echoService.start();
		super.initDevice();
	}	
    
	protected void stopDevice() throws IOException
	{
		// The service is stopped first, while the device is still running.
		echoService.stop();
		super.stopDevice();
	}

	/**
	 * The <code>Device</code> can be run on its own.
	 */
	public static void main( String[] args )
	{
		EchoDevice device = new EchoDevice( new DeviceID("X:echodevice") );
		device.setName( "EchoDevice" );
		device.run();
	}

}
