package ist.palcom.mal;

import ist.palcom.collections.LinkedList;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;

import java.util.ArrayList;

/**
 * <p>
 * Title: MediaManager
 * </p>
 * <p>
 * Description: The media abstraction layer of one medium: it sends messages to registered devices
 * and to the group, sends and hears heartbeats and keeps the devices it hears registered.
 * Listeners get MessageEvents, heartbeat listeners HeartBeatEvents and HeartAttackEvents, error
 * handlers MALErrorEvents.
 * </p>
 */
public interface MediaManager {

    /**
     * @return false if the device is not registered
     */
    public boolean send(Message message, String receiverDeviceID);

    public void sendBroadcast(Message message);

    /**
     * @param headerNodes further nodes the heartbeat carries (copied)
     */
    public void sendHeartBeat(boolean isHeartBeatAck, LinkedList headerNodes);

    public void sendHeartAttack();

    public void registerAsListener(PalcomThread thread);

    public void registerForHeartBeats(PalcomThread thread);

    public void addErrorHandler(PalcomThread thread);

    /**
     * CompoundMediaManager forwards this only to the manager whose technology matches the protocol
     * of the device URL.
     */
    public void registerDevice(String deviceID, DeviceCacheObject device);

    public void unRegisterDevice(String deviceID);

    /**
     * CompoundMediaManager.send picks the first manager for which this is true. It must therefore
     * be true exactly when send can reach the device.
     */
    public boolean isDeviceRegistered(String deviceID);

    /**
     * @return the DeviceCacheObjects of the registered devices
     */
    public ArrayList getRegisteredDevices();

    /**
     * CompoundMediaManager reports the smallest size among its managers.
     */
    public int getSendBufferSize();

    public void suggestSendBufferSize(int size);

    public URL getDefaultUnicastURL();

    public URL[] getDefaultGroupAddresses();

    public void setLocalDeviceID(String deviceID);

    public String getLocalDeviceID();

    public void setLocalDeviceCache(String cache);

    public String getLocalDeviceCache();

    /**
     * A received status flag is kept in DeviceCacheObject as a one-character string.
     */
    public void setLocalStatusFlag(byte statusFlag);

    public void setLocalDiscoveryVersion(String version);

    public void setDiscoverySelector(Selector selector);

    /**
     * @param period the heartbeat period in ms; a device not heard of for three periods is
     *        unregistered
     */
    public void setPeriod(long period);

    /**
     * CompoundMediaManager stops every manager it holds.
     */
    public void stop();
}
