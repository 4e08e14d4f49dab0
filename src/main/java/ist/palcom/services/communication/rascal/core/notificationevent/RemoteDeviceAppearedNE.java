/*
 * Reports a remote device and the technology it was seen on. CommunicationSH raises it for
 * heartbeats, discovery device info and device requests, each with the event's technology.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.PRDDevice;

public class RemoteDeviceAppearedNE extends NotificationEvent {

    private PRDDevice device;
    private String technology;

    public RemoteDeviceAppearedNE(PRDDevice device, String technology) {
        this.device = device;
        this.technology = technology;
    }

    public PRDDevice getDevice() {
        return device;
    }

    public String getTechnology() {
        return technology;
    }
}
