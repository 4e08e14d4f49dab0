/*
 * Runs a UDP device under a fixed device ID that hosts a GPS parser service and an hgraph manager
 * service. Both are registered at device level in the constructor, where the hgraph manager also
 * starts. The parser starts only in initDevice, after the base setup, and stops before the base
 * teardown.
 */
package ist.palcom.services.location.gpsparser;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.hgraph.manager.HgraphManagerService;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.location.palgpsparser.GPSParserService;

import java.io.IOException;

public class GPSParserDevice extends AbstractUDPDevice {
	GPSParserService gpsParser;
	
	protected GPSParserDevice() {
		super(new DeviceID("X:gpsparserdevice"));
		setName("gpsparserdevice");
		try {
			gpsParser = new GPSParserService(getDeviceContext());
			getDeviceContext().addServiceAtDeviceLevel(gpsParser);
			
			HgraphManagerService hgraphManagerService = new HgraphManagerService(context, context.getHgraphManager());
			getDeviceContext().addServiceAtDeviceLevel(hgraphManagerService);
			hgraphManagerService.start();
			
		} catch (IOException e) {
			
		}
	}
	
	@Override
	public void initDevice() throws IOException {
		super.initDevice();
		gpsParser.start();
	}
	
	@Override
	public void stopDevice() throws IOException {
		gpsParser.stop();
		super.stopDevice();
	}
	
	public static void main(String[] args) {
		new GPSParserDevice().run();
	}
	
}
