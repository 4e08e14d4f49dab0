/*
 * Boots a UDP device that exposes one GPS service. The constructor chooses a Gps source from the
 * command-line arguments, wraps it in a GpsService, and registers that service together with an
 * HgraphManagerService. initDevice and stopDevice start and stop the GPS service around the base
 * device's own setup and teardown. main builds the device and runs it.
 */
package ist.palcom.services.location.gps;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.hgraph.manager.HgraphManagerService;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.IOException;

public class GpsDevice extends AbstractUDPDevice {
	
	GpsService gpsService;
	Gps gps;

	protected GpsDevice(String[] args) {
		super(new DeviceID("X:gpsdevice"));
		setName("gpsdevice");
		
		System.out.print("Starting GPS service in ");

		
		// args: mode ("1" = fake GPS, "0" = Bluetooth GPS), service name, parameter
		if (args.length==3) {
			
			// Mode "1" passes the third argument to FakeGps as its route code or colon-separated
			// sentence list.
			if (args[0].equals("1")) {
				System.out.println("DEBUG mode as: " + args[1]);
				System.out.println("With parameter: " + args[2]);
				gps  = new FakeGps(args[2]);
			
			} else if (args[0].equals("0")) {
			
				System.out.println("NORMAL mode as: " + args[1]);
				System.out.println("With BTUrl param: " + args[2]);

				// The three known aliases map to fixed btspp Bluetooth serial URLs; any other
				// value is handed to BTGps unchanged as the URL.
				if (args[2].equals("insmat1")) {
					gps  = new BTGps("btspp://000db530ba2f:1;authenticate=false;encrypt=false;master=false");
				} else if (args[2].equals("insmat2")) {
					gps  = new BTGps("btspp://000db530b8f3:1;authenticate=false;encrypt=false;master=false");
				} else if (args[2].equals("tomtom")) {
					gps  = new BTGps("btspp://000db5617b33:1;authenticate=false;encrypt=false;master=false");
				} else
					gps = new BTGps(args[2]);
			}	 
		}


		try {
			// args[1] becomes the service name; constructing GpsService already schedules the
			// source and starts it.
			gpsService = new GpsService(getDeviceContext(), gps, args[1]);
				getDeviceContext().addServiceAtDeviceLevel(gpsService);
				HgraphManagerService hgraphManagerService = new HgraphManagerService(context, context.getHgraphManager());
				getDeviceContext().addServiceAtDeviceLevel(hgraphManagerService);
				hgraphManagerService.start();
			} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void initDevice() throws IOException {
		super.initDevice();
		// Runs after base initialization; stopDevice reverses the order, stopping the service
		// before the base device shuts down.
		gpsService.start();
	}

	@Override
	public void stopDevice() throws IOException {
		gpsService.stop();
		super.stopDevice();
	}
	
	
	public static void main(String[] args) {
		GpsDevice dev = new GpsDevice(args);
		dev.run();
	}

}
