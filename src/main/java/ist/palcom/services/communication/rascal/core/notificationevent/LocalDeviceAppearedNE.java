/*
 * A notification event carrying one PRDDevice, which is set only in the constructor and returned
 * by getDevice.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.PRDDevice;

public class LocalDeviceAppearedNE extends NotificationEvent {

    private PRDDevice device;

    public LocalDeviceAppearedNE(PRDDevice device) {
        this.device = device;
    }

    public PRDDevice getDevice() {
        return device;
    }

}
