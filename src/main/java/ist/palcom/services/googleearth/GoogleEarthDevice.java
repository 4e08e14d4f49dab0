package ist.palcom.services.googleearth;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/**
 * This device exports the Google Earth service, converting received tagged
 * photos into a KML file that can be used by the Google Earth program.
 *
 */
public class GoogleEarthDevice extends AbstractUDPDevice
{

	/**
	 * arg[0] is the KML output path. The service loads its templates in its constructor, so the
	 * template files beside that path must already exist.
	 */
	public GoogleEarthDevice(DeviceID d, String[] arg) throws IOException
	{
		super( d );

		this.setName( "Google Earth Device" );

		AbstractService earth = new GoogleEarthService(this.getDeviceContext(),
				"earth", arg[0] );

		this.context.addServiceAtDeviceLevel(earth);
		earth.start();
	}

	public static void main(String[] args) throws Exception
	{
		// With no arguments the path defaults to res/palcom-photos.kml, relative to the working
		// directory.
		if(args.length==0)
			args=new String[] {
				"res" + System.getProperty("file.separator") + "palcom-photos.kml"
			};
		GoogleEarthDevice e = new GoogleEarthDevice(new DeviceID("X:googleearth"), args);
		e.run();
	}

}
