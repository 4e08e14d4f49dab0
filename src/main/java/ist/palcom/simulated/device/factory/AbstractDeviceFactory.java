package ist.palcom.simulated.device.factory;

import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.DeviceDescriptor;
import ist.palcom.simulated.device.SimulatedDeviceGUI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Creates, starts and stops simulated devices, and keeps them and the scenarios they belong to.
 * The device types are the class names of device windows, one per line of a device types file.
 * Devices and scenarios are kept in two files named after the factory class (".devices" and
 * ".scenarios"), so they are there again the next time the factory is created.
 */
public abstract class AbstractDeviceFactory {

	private final URL deviceTypesFile;
	private final File devicesFile;
	private final File scenariosFile;
	private final ArrayList<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>();
	private final ArrayList<ScenarioDescriptor> scenarios = new ArrayList<ScenarioDescriptor>();
	private final HashMap<DeviceID, AbstractSimulatedDeviceGUI> running = new HashMap<DeviceID, AbstractSimulatedDeviceGUI>();

	/**
	 * A factory that keeps its devices and scenarios in the working directory.
	 */
	public AbstractDeviceFactory(URL deviceTypesFile) {
		this(deviceTypesFile, new File("."));
	}

	protected AbstractDeviceFactory(URL deviceTypesFile, File directory) {
		this.deviceTypesFile = deviceTypesFile;
		// Named after the concrete subclass, so each factory class has files of its own.
		devicesFile = new File(directory, getClass().getSimpleName() + ".devices");
		scenariosFile = new File(directory, getClass().getSimpleName() + ".scenarios");
		try {
			if (devicesFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(devicesFile));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					// ID, URL-encoded name and type, as saveDevices writes them
					String[] items = line.split(",", -1);
					DeviceDescriptor descriptor = new DeviceDescriptor(new DeviceID(items[0]));
					descriptor.name = URLDecoder.decode(items[1], "UTF-8");
					descriptor.type = items[2];
					devices.add(descriptor);
				}
				reader.close();
			}
			if (scenariosFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(scenariosFile));
				for (ScenarioDescriptor s = ScenarioDescriptor.createFromReader(reader); s != null; s = ScenarioDescriptor.createFromReader(reader)) {
					scenarios.add(s);
				}
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a window of the given class for a new device, and runs the device.
	 */
	public static void createAndStart(Class<? extends AbstractSimulatedDeviceGUI> guiClass) throws DeviceFactoryException {
		// This device goes neither into the devices file nor into running.
		start(guiClass.getName(), new DeviceID("X:" + UUID.randomUUID()), guiClass.getSimpleName());
	}

	/**
	 * Creates the window of the given class for the device, names them and starts them.
	 */
	private static AbstractSimulatedDeviceGUI start(String guiClassName, DeviceID deviceID, String name) throws DeviceFactoryException {
		AbstractSimulatedDeviceGUI gui;
		try {
			// The class needs a public constructor taking one DeviceID.
			gui = (AbstractSimulatedDeviceGUI) Class.forName(guiClassName).getConstructor(DeviceID.class).newInstance(deviceID);
		} catch (InvocationTargetException e) {
			// Reports the exception thrown by the constructor itself, not the reflective wrapper.
			throw new DeviceFactoryException("Cannot create a " + guiClassName + ": " + e.getCause());
		} catch (Exception e) {
			throw new DeviceFactoryException("Cannot create a " + guiClassName + ": " + e);
		}
		// Set before start, so the device's thread is named after the device.
		gui.setTitle(name);
		gui.getDevice().setName(name);
		gui.start();
		return gui;
	}

	/**
	 * The device types, as listed in the device types file.
	 */
	public List<String> getDeviceGUIClassNames() throws IOException {
		List<String> names = new ArrayList<String>();
		// The file is read again on every call.
		BufferedReader reader = new BufferedReader(new InputStreamReader(deviceTypesFile.openStream()));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.trim().length() > 0) {
				names.add(line.trim());
			}
		}
		reader.close();
		return names;
	}

	public DeviceID getNewDeviceID() {
		return new DeviceID("X:" + UUID.randomUUID());
	}

	public int getNumberOfDevices() {
		return devices.size();
	}

	public DeviceDescriptor getDeviceDescriptor(int index) {
		return devices.get(index);
	}

	/**
	 * Returns null if there is no device with the ID.
	 */
	public DeviceDescriptor getDeviceDescriptor(DeviceID deviceID) {
		for (DeviceDescriptor d : devices) {
			if (d.deviceID.equals(deviceID)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Adds the device, or replaces the one with its ID.
	 */
	public void createDevice(DeviceDescriptor descriptor) {
		// When no device has the ID, remove(null) changes nothing.
		devices.remove(getDeviceDescriptor(descriptor.deviceID));
		devices.add(descriptor);
		saveDevices();
	}

	/**
	 * Stops the device and removes it, also from the scenarios.
	 */
	public void deleteDevice(DeviceID deviceID) throws IOException {
		// The window is closed first; the device is then dropped from the list and from every
		// scenario.
		stopDevice(deviceID);
		devices.remove(getDeviceDescriptor(deviceID));
		saveDevices();
		for (ScenarioDescriptor s : scenarios) {
			s.removeDeviceID(deviceID);
		}
		saveScenarios();
	}

	/**
	 * Opens the window of the device and runs the device; a device that runs already is brought to
	 * the front.
	 */
	public SimulatedDeviceGUI startDevice(DeviceID deviceID) throws DeviceFactoryException {
		// A window the user closed stays in running but is no longer displayable, so the device is
		// started again and its entry replaced.
		if (deviceIsRunning(deviceID)) {
			running.get(deviceID).toFront();
			return running.get(deviceID);
		}
		DeviceDescriptor descriptor = getDeviceDescriptor(deviceID);
		if (descriptor == null) {
			throw new DeviceFactoryException("There is no device with the ID " + deviceID + ".");
		}
		AbstractSimulatedDeviceGUI gui = start(descriptor.type, deviceID, descriptor.name);
		running.put(deviceID, gui);
		return gui;
	}

	/**
	 * Closes the window of the device, which stops the device.
	 */
	public void stopDevice(DeviceID deviceID) throws IOException {
		// dispose() fires windowClosed, which asks the device to stop.
		AbstractSimulatedDeviceGUI gui = running.remove(deviceID);
		if (gui != null) {
			gui.dispose();
		}
	}

	public boolean deviceIsRunning(DeviceID deviceID) {
		return running.containsKey(deviceID) && running.get(deviceID).isDisplayable();
	}

	/**
	 * Creates a device of one of the device types, with a new ID and named after its type, and
	 * starts it.
	 */
	public SimulatedDeviceGUI createAndStartNewDevice(String type) throws DeviceFactoryException {
		try {
			if (!getDeviceGUIClassNames().contains(type)) {
				throw new DeviceFactoryException("There is no device type " + type + ".");
			}
		} catch (IOException e) {
			throw new DeviceFactoryException(e.toString());
		}
		// The name is the simple class name: "a.b.Lamp" gives "Lamp", and a name without a dot
		// stays whole.
		return createAndStartDevice(getNewDeviceID(), type.substring(type.lastIndexOf('.') + 1), type);
	}

	public SimulatedDeviceGUI createAndStartDevice(DeviceID deviceID, String name, String guiClassName) throws DeviceFactoryException {
		DeviceDescriptor descriptor = new DeviceDescriptor(deviceID);
		descriptor.name = name;
		descriptor.type = guiClassName;
		// The descriptor is saved before the start, so it stays even if the start fails.
		createDevice(descriptor);
		return startDevice(deviceID);
	}

	public int getNumberOfScenarios() {
		return scenarios.size();
	}

	public String getScenarioName(int index) {
		return scenarios.get(index).getName();
	}

	public boolean scenarioExists(String name) {
		return getScenario(name) != null;
	}

	public void createScenario(String name) {
		// Names are not checked for duplicates. Lookups find the first scenario with the name.
		scenarios.add(new ScenarioDescriptor(name));
		saveScenarios();
	}

	public void deleteScenario(String name) {
		scenarios.remove(getScenario(name));
		saveScenarios();
	}

	public void addDeviceToScenario(DeviceID deviceID, String scenarioName) {
		// The scenario must exist, or this throws NullPointerException.
		getScenario(scenarioName).addDeviceID(deviceID);
		saveScenarios();
	}

	public void removeDeviceFromScenario(DeviceID deviceID, String scenarioName) {
		getScenario(scenarioName).removeDeviceID(deviceID);
		saveScenarios();
	}

	/**
	 * The IDs of the devices in the scenario; none if there is no such scenario.
	 */
	public Iterator<DeviceID> getDeviceIDIterator(String scenarioName) {
		ScenarioDescriptor scenario = getScenario(scenarioName);
		return scenario == null ? new ArrayList<DeviceID>().iterator() : scenario.getDeviceIDIterator();
	}

	private ScenarioDescriptor getScenario(String name) {
		for (ScenarioDescriptor s : scenarios) {
			if (s.getName().equals(name)) {
				return s;
			}
		}
		return null;
	}

	private void saveDevices() {
		try {
			// The whole file is rewritten on every change.
			BufferedWriter writer = new BufferedWriter(new FileWriter(devicesFile));
			for (DeviceDescriptor d : devices) {
				// Encoded in UTF-8 to match the decoding in the constructor. A null name throws
				// here.
				writer.write(d.deviceID + "," + URLEncoder.encode(d.name, "UTF-8") + "," + d.type);
				writer.newLine();
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void saveScenarios() {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(scenariosFile));
			for (ScenarioDescriptor s : scenarios) {
				s.writeToWriter(writer);
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
