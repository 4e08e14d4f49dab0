/*
 * A window that shows only a label naming the handheld device; createDevice passes this window to
 * the Handheld it builds.
 */
package ist.palcom.simulated.handheld;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;

import javax.swing.JLabel;

/**
 * The window of a simulated handheld device.
 */
public class HandheldGUI extends AbstractSimulatedDeviceGUI {

	public HandheldGUI(DeviceID deviceID) {
		super(deviceID);
		getContentPane().add(new JLabel("Handheld device"));
		pack();
	}

	@Override
	protected AbstractDevice createDevice(DeviceID deviceID) {
		return new Handheld(deviceID, this);
	}
}
