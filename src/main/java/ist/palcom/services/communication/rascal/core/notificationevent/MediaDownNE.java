/*
 * Carries a network-interface string. ErrorSH fills it with the protocol taken from the failing
 * media manager's first group address.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

public class MediaDownNE extends NotificationEvent {

    private String networkInterface;

    public MediaDownNE(String networkInterface) {
        this.networkInterface = networkInterface;
    }

    public String getNetworkInterface() {
        return networkInterface;
    }
    
}
