package ist.palcom.mal;

import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;

/**
 * <p>
 * Title: DeviceCacheObject
 * </p>
 * <p>
 * Description: What a MediaManager knows of a registered device: where it is reached and what its
 * last heartbeat said.
 * </p>
 */
public class DeviceCacheObject {

    private URL url;

    private String deviceID;

    private String discoveryVersion;

    private String deviceCache;

    private Selector discoverySelector;

    /**
     * Not set by the constructor; stays null until setDeviceStatus is called.
     */
    private String deviceStatus;

    /**
     * The time the device was last heard of (base.System time)
     */
    long lastHeard;

    /**
     * Every argument is stored as given, with no copy or null check. lastHeard starts at 0.
     */
    public DeviceCacheObject(URL url, String deviceID, String discoveryVersion, String deviceCache,
            Selector discoverySelector) {
        this.url = url;
        this.deviceID = deviceID;
        this.discoveryVersion = discoveryVersion;
        this.deviceCache = deviceCache;
        this.discoverySelector = discoverySelector;
    }

    public URL getURL() {
        return url;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDiscoveryVersion() {
        return discoveryVersion;
    }

    public String getDeviceCache() {
        return deviceCache;
    }

    public Selector getDiscoverySelector() {
        return discoverySelector;
    }

    /**
     * @return the status flag of the last heartbeat, as a one-character string
     */
    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
