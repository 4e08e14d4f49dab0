/*
 * Builds and runs a device process that hosts one compass, either a simulated one or a Bluetooth
 * one, picked from the command-line arguments. The constructor creates the compass and wraps it in
 * a CompassService, alongside a manager service for the device's hgraph. It adds both services at
 * device level and starts them. main builds the device and then calls run on it. If an IOException
 * is raised during setup, the remaining steps are skipped and the constructor still returns
 * normally.
 */
package ist.palcom.services.location;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.hgraph.manager.HgraphManagerService;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.location.compass.BTCompass;
import ist.palcom.services.location.compass.Compass;
import ist.palcom.services.location.compass.CompassService;

import java.io.IOException;

public class CompassDevice extends AbstractUDPDevice {

	HgraphManagerService hgraphManagerService;
	CompassService compassService;
	
	Compass compass; 
	
	/**
	 * The constructor
	 */
	protected CompassDevice(String[] args) {
		super(new DeviceID("X:compassdevice"));
		setName("compassdevice");
		
		try {
			// Only args[0] is checked for the fake case, so {"1", "x"} still gives the fake
			// compass. {"0", url} uses that url. An empty array, {"0"} alone, or three arguments
			// fall through to the built-in Bluetooth URL.
			if(args.length>0 && args[0].equals("1")) {
				System.out.println("IN DEBUG MODE");
				compass = new FakeCompass(getDeviceContext().getScheduler());
			}
			else {
				if(args.length==2 && args[0].equals("0"))
					compass = new BTCompass(getDeviceContext().getScheduler(), args[1]);																				
				else
					compass = new BTCompass(getDeviceContext().getScheduler(), "btspp://00078000592e:1;authenticate=false;encrypt=false;master=false");
			}
			
			// Create the service types (used by the HgraphManager)
			hgraphManagerService = new HgraphManagerService(this.context, this.context.getHgraphManager());
			getDeviceContext().addServiceAtDeviceLevel(hgraphManagerService);

			// Each service is added to the device context before it is started, so it is already
			// registered when start runs.
			compassService = new CompassService(getDeviceContext(), compass);
			getDeviceContext().addServiceAtDeviceLevel(compassService);
			
			compassService.start();
			hgraphManagerService.start();
			
		}
		catch(IOException ie) {}
	}
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// Main
	//
	// //////////////////////////////////////////////////////////////////////////
	
	/**
	 * The main executable method
	 * 
	 * @param args "1" for the fake compass, or "0" followed by a bluetooth URL
	 */
	public static void main(String[] args) {
		// By the time the constructor returns, the services are created and started, so run is
		// entered with the compass already publishing or idle.
		CompassDevice dev = new CompassDevice(args);
		dev.run();
	}
}
