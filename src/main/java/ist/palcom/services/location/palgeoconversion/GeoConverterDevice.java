/*
 * Runs a UDP device under a fixed device ID that hosts the geo converter service and an hgraph
 * manager service. Both are registered at device level in the constructor, where the hgraph
 * manager also starts. The converter starts only in initDevice, after the base setup, and stops
 * before the base teardown.
 */
package ist.palcom.services.location.palgeoconversion;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.hgraph.manager.HgraphManagerService;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.IOException;

public class GeoConverterDevice extends AbstractUDPDevice {
	GeoConverterService geoConverter;
	
	protected GeoConverterDevice() {
		super(new DeviceID("X:geoconverterdevice"));
		setName("geoconverterdevice");
		try {
			geoConverter = new GeoConverterService(getDeviceContext());
			getDeviceContext().addServiceAtDeviceLevel(geoConverter);
		
			HgraphManagerService hgraphManagerService = new HgraphManagerService(context, context.getHgraphManager());
			getDeviceContext().addServiceAtDeviceLevel(hgraphManagerService);
			hgraphManagerService.start();
			
		} catch (IOException e) {
			
		}
	}
	
	@Override
	public void initDevice() throws IOException {
		super.initDevice();
		geoConverter.start();
	}
	
	@Override
	public void stopDevice() throws IOException {
		geoConverter.stop();
		super.stopDevice();
	}
	
	public static void main(String[] args) {
		new GeoConverterDevice().run();
	}
	
}
