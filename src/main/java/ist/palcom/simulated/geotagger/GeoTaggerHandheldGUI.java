/*
 * Handheld GUI whose factory method builds a GeoTaggerHandheld bound to this window, so the
 * handheld carries the coordinate stuffer service.
 */
package ist.palcom.simulated.geotagger;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.handheld.HandheldGUI;

public class GeoTaggerHandheldGUI extends HandheldGUI {

	public GeoTaggerHandheldGUI(DeviceID deviceID) {
		super(deviceID);
	}
	
	@Override
	protected AbstractDevice createDevice(DeviceID deviceID)	{
	    return new GeoTaggerHandheld(deviceID, this);
	  }

}
