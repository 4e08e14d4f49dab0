/*
 * A notification event carrying one PRDServiceList, which is set only in the constructor and
 * returned by getServices; there is no setter.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.PRDServiceList;

public class LocalServicesAppearedNE extends NotificationEvent {

    private PRDServiceList services;

    public LocalServicesAppearedNE(PRDServiceList services) {
        this.services = services;
    }

    public PRDServiceList getServices() {
        return services;
    }

}
