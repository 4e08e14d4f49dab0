package ist.palcom.simulated.device;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A window that stands for the hardware of a simulated device. The constructor creates the device
 * through {@link #createDevice}; {@link #start} shows the window and runs the device on a thread
 * of its own, and the device stops when the window is closed.
 */
public abstract class AbstractSimulatedDeviceGUI extends JFrame implements SimulatedDeviceGUI {

	private final AbstractDevice device;

	public AbstractSimulatedDeviceGUI(DeviceID deviceID) {
		super(deviceID.toString());
		// Called before the subclass constructor has run, so subclass fields are not set yet.
		device = createDevice(deviceID);
		// DISPOSE_ON_CLOSE makes closing the window fire windowClosed, as a dispose() from the
		// factory does too. Either way the device is asked to stop.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				device.requestStop();
			}
		});
	}

	/**
	 * Returns a new device with the given identifier, run by this window.
	 */
	protected abstract AbstractDevice createDevice(DeviceID deviceID);

	/**
	 * Shows the window and runs the device.
	 */
	public void start() {
		// The thread takes the title at this moment, so the factory sets the title before calling
		// start.
		new Thread(new Runnable() {
			public void run() {
				device.run();
			}
		}, getTitle()).start();
		setVisible(true);
	}

	public AbstractDevice getDevice() {
		return device;
	}

	public JFrame getGUI() {
		return this;
	}
}
