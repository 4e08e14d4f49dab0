/*
 * Presents several per-technology MediaManagers as one. The technologies and managers lists are
 * filled in step by addMediaManager, so index i pairs a technology name with its manager. Unicast
 * sends and device registration pick a single manager, while broadcasts, heartbeats, listeners,
 * settings and stop go to each manager in insertion order. Single-value getters read only the
 * first manager, which the constructor always adds, so index 0 exists.
 */
package ist.palcom.mal;

import ist.palcom.collections.LinkedList;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;

import java.util.ArrayList;

/**
 * <p>
 * Title: CompoundMediaManager
 * </p>
 * <p>
 * Description: A MediaManager over the MediaManagers of several technologies (e.g. "datagram").
 * A message to a device goes through the first manager that has the device registered; group
 * messages, heartbeats, listeners and settings go to all of them.
 * </p>
 */
public class CompoundMediaManager implements MediaManager {

    /**
     * Technology names such as "datagram", kept at the same index as their manager in the managers
     * list.
     */
    private ArrayList technologies = new ArrayList();

    private ArrayList managers = new ArrayList();

    public CompoundMediaManager(PalcomScheduler scheduler, String technology, MediaManager manager,
            PalcomThread errorHandler) {
        // The error handler goes only to this first manager; managers added later get handlers
        // only through later addErrorHandler calls.
        addMediaManager(technology, manager);
        if (errorHandler != null) {
            manager.addErrorHandler(errorHandler);
        }
    }

    /**
     * Duplicate technology names are not checked; registerDevice uses indexOf, so only the first
     * manager with a given name ever receives devices.
     */
    public void addMediaManager(String technology, MediaManager manager) {
        technologies.add(technology);
        managers.add(manager);
    }

    private MediaManager get(int i) {
        return (MediaManager) managers.get(i);
    }

    public boolean send(Message message, String receiverDeviceID) {
        for (int i = 0; i < managers.size(); i++) {
            // Managers are tried in insertion order, and the first one that has the device
            // registered sends the message; no other manager is tried, even if its send returns
            // false.
            if (get(i).isDeviceRegistered(receiverDeviceID)) {
                return get(i).send(message, receiverDeviceID);
            }
        }
        // No manager knows the device, so nothing is sent.
        return false;
    }

    public void sendBroadcast(Message message) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).sendBroadcast(message);
        }
    }

    public void sendHeartBeat(boolean isHeartBeatAck, LinkedList headerNodes) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).sendHeartBeat(isHeartBeatAck, headerNodes);
        }
    }

    public void sendHeartAttack() {
        for (int i = 0; i < managers.size(); i++) {
            get(i).sendHeartAttack();
        }
    }

    public void registerAsListener(PalcomThread thread) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).registerAsListener(thread);
        }
    }

    public void registerForHeartBeats(PalcomThread thread) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).registerForHeartBeats(thread);
        }
    }

    public void addErrorHandler(PalcomThread thread) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).addErrorHandler(thread);
        }
    }

    /**
     * Registers the device with the manager of the technology of its URL
     */
    public void registerDevice(String deviceID, DeviceCacheObject device) {
        // The protocol of the device URL is matched against the technology names; if none matches,
        // i is -1 and the device is registered nowhere, with no error.
        int i = technologies.indexOf(AbstractMediaManager.getProtocol(device.getURL()));
        if (i != -1) {
            get(i).registerDevice(deviceID, device);
        }
    }

    public void unRegisterDevice(String deviceID) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).unRegisterDevice(deviceID);
        }
    }

    /**
     * True as soon as any one manager has the device.
     */
    public boolean isDeviceRegistered(String deviceID) {
        for (int i = 0; i < managers.size(); i++) {
            if (get(i).isDeviceRegistered(deviceID)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList getRegisteredDevices() {
        // The managers' lists are concatenated, so a device registered with two managers appears
        // twice.
        ArrayList devices = new ArrayList();
        for (int i = 0; i < managers.size(); i++) {
            devices.addAll(get(i).getRegisteredDevices());
        }
        return devices;
    }

    /**
     * @return the smallest send buffer size of the managers
     */
    public int getSendBufferSize() {
        // The result is the minimum over all managers, e.g. sizes 1400 and 512 give 512.
        int size = get(0).getSendBufferSize();
        for (int i = 1; i < managers.size(); i++) {
            size = Math.min(size, get(i).getSendBufferSize());
        }
        return size;
    }

    public void suggestSendBufferSize(int size) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).suggestSendBufferSize(size);
        }
    }

    public URL getDefaultUnicastURL() {
        // Only the first manager's unicast URL is returned.
        return get(0).getDefaultUnicastURL();
    }

    public URL[] getDefaultGroupAddresses() {
        // The group addresses of all managers are flattened into one array, in manager order.
        ArrayList addresses = new ArrayList();
        for (int i = 0; i < managers.size(); i++) {
            URL[] group = get(i).getDefaultGroupAddresses();
            for (int j = 0; j < group.length; j++) {
                addresses.add(group[j]);
            }
        }
        return (URL[]) addresses.toArray(new URL[addresses.size()]);
    }

    public void setLocalDeviceID(String deviceID) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).setLocalDeviceID(deviceID);
        }
    }

    public String getLocalDeviceID() {
        // Read from the first manager only; setLocalDeviceID writes to every manager, so after it
        // they agree.
        return get(0).getLocalDeviceID();
    }

    public void setLocalDeviceCache(String cache) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).setLocalDeviceCache(cache);
        }
    }

    public String getLocalDeviceCache() {
        // Read from the first manager only, just like getLocalDeviceID.
        return get(0).getLocalDeviceCache();
    }

    public void setLocalStatusFlag(byte statusFlag) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).setLocalStatusFlag(statusFlag);
        }
    }

    public void setLocalDiscoveryVersion(String version) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).setLocalDiscoveryVersion(version);
        }
    }

    public void setDiscoverySelector(Selector selector) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).setDiscoverySelector(selector);
        }
    }

    public void setPeriod(long period) {
        for (int i = 0; i < managers.size(); i++) {
            get(i).setPeriod(period);
        }
    }

    public void stop() {
        for (int i = 0; i < managers.size(); i++) {
            get(i).stop();
        }
    }
}
