/*
 * Reports the URN of a remote device that disappeared, plus a technology string. ErrorSH copies
 * both from a RemoteDeviceDisappearedEvent, and the constructor stores its technology argument in
 * technoogy.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.URN;

public class RemoteDeviceDisappearedNE extends NotificationEvent {

    private URN remoteDevice;
    private String technoogy;

    public RemoteDeviceDisappearedNE(URN remoteDevice, String technology) {
        this.remoteDevice = remoteDevice;
        this.technoogy = technology;
    }

    public URN getRemoteDevice() {
        return remoteDevice;
    }

    public String getTechnoogy() {
        return technoogy;
    }
}
