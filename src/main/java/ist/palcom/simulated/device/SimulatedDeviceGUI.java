package ist.palcom.simulated.device;

import ist.palcom.device.AbstractDevice;

import javax.swing.JFrame;

/**
 * The window of a simulated device, standing for its hardware, and the device it runs.
 */
public interface SimulatedDeviceGUI {

	/**
	 * An AbstractSimulatedDeviceGUI returns itself.
	 */
	JFrame getGUI();

	AbstractDevice getDevice();
}
