/*
 * Simulated handheld device that also hosts a CoordinateStufferService: initDevice creates and
 * starts it before the inherited setup, and stopDevice stops it before the inherited shutdown.
 */
package ist.palcom.simulated.geotagger;

import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.simulated.handheld.Handheld;

import java.io.IOException;

public class GeoTaggerHandheld extends Handheld {

	private CoordinateStufferService stuffer;
	
	public GeoTaggerHandheld(DeviceID deviceID, GeoTaggerHandheldGUI gui) {
		super(deviceID, gui);
	}
	
	@Override
	protected void initDevice() throws IOException {
		stuffer = new CoordinateStufferService(context);
		ServiceID sid = stuffer.getServiceID();
		// The first stuffer only supplies its service ID; the one registered is rebuilt with an
		// instance ID from this device's ID and a fresh instance number.
		ServiceInstanceID siid = new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), sid, context.getNewInstanceNumber(sid));
		stuffer = new CoordinateStufferService(context, siid);
		getDeviceContext().addServiceAtDeviceLevel(stuffer);
		stuffer.start();
		
		super.initDevice();
	}
	
	@Override
	protected void stopDevice() throws IOException	{
		stuffer.stop();
		
		super.stopDevice();
	}

}
