/*
 * Carries a PRDServiceList received from a remote device. CommunicationSH raises it when a
 * discovery InfoEvent holds a service list.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.PRDServiceList;

public class RemoteServicesAppearedNE extends NotificationEvent {

    private PRDServiceList services;

    public RemoteServicesAppearedNE(PRDServiceList services) {
        this.services = services;
    }

    public PRDServiceList getServices() {
        return services;
    }

}
