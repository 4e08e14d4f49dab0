/*
 * Holds a scenario's name and an ordered list of device IDs without duplicates, and stores them as
 * one text line: the URL-encoded name followed by the ID strings, separated by commas.
 * createFromReader parses one such line, and writeToWriter writes one line and flushes it.
 */
package ist.palcom.simulated.device.factory;

import ist.palcom.resource.descriptor.DeviceID;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A named scenario and the IDs of the devices in it.
 */
class ScenarioDescriptor {
    private final String name;

    private ArrayList<DeviceID> deviceIDs;

    ScenarioDescriptor(String name) {
        this.name = name;
        this.deviceIDs = new ArrayList<DeviceID>();
    }

    String getName() {
        return name;
    }

    /**
     * contains relies on DeviceID.equals, so a device that is already in the list is not added a
     * second time.
     */
    void addDeviceID(DeviceID deviceID) {
        if (!deviceIDs.contains(deviceID)) {
            deviceIDs.add(deviceID);
        }
    }

    void removeDeviceID(DeviceID deviceID) {
        deviceIDs.remove(deviceID);
    }

    int getNumberOfDeviceIDs() {
        return deviceIDs.size();
    }

    DeviceID getDeviceID(int index) {
        return deviceIDs.get(index);
    }

    Iterator<DeviceID> getDeviceIDIterator() {
        return deviceIDs.iterator();
    }

    /**
     * Returns null at end of stream. The name is URL-decoded because encoding turns any comma in
     * it into %2C, so the first comma always ends the name. The IDs are not decoded, so an ID
     * containing a comma would be split. For example, "Lab%2C+A,x,y" gives the name "Lab, A" and
     * the IDs x and y.
     */
    static ScenarioDescriptor createFromReader(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        String[] items = line.split(",");
        if (items.length == 0) {
            return null;
        }
        String name = URLDecoder.decode(items[0], "UTF-8");
        ScenarioDescriptor descriptor = new ScenarioDescriptor(name);
        for (int i = 1; i < items.length; i++) {
            descriptor.addDeviceID(new DeviceID(items[i]));
        }
        return descriptor;
    }

    void writeToWriter(BufferedWriter writer) throws IOException {
        // Encoding the name keeps commas and line breaks in it from disturbing the line format
        // that createFromReader expects.
        String encodedName = URLEncoder.encode(this.name, "UTF-8");
        StringBuffer line = new StringBuffer(encodedName);
        for (int i = 0; i < deviceIDs.size(); i++) {
            line.append("," + deviceIDs.get(i).toString());
        }
        writer.write(line.toString());
        writer.newLine();
        writer.flush();
    }
}
