/*
 * A notification event carrying one network-interface string, which is set only in the constructor
 * and returned by getNetworkInterface.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

public class RestartMediaNE extends NotificationEvent {

    private String networkInterface;

    public RestartMediaNE(String networkInterface) {
        this.networkInterface = networkInterface;
    }

    public String getNetworkInterface() {
        return networkInterface;
    }

}
