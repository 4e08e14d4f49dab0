package ist.palcom.services.communication.rascal.ponder.common.event;

import jade.util.leap.Serializable;

/**
 * Basic event class containing only the network interface name
 * and its status (as a boolean) as attributes.
 *
 */
public class MMStatusEvent implements Serializable, PonderEvent {
    private String networkInterface;
    /**
     * Boxed Boolean, so the status may be null and is compared with equals by the service.
     */
    private Boolean working;
    
	/**
     * @param stringParam String containing the network interface name
     * @param working Boolean containing to the status of the network interface
     */
    public MMStatusEvent(String stringParam, Boolean working) {
        // No null check is made, and the interface name is later used as a map key in
        // PonderService.
        this.networkInterface= stringParam;
        this.working= working;
    }
    
    /**
     * Returns the network interface name
     * @return
     */
    public String getNetworkInterface() {
        return this.networkInterface;
    }
    
    /**
     * Returns a boolean indicating the status of the network interface
     * @return
     */
    public Boolean isWorking() {
        return this.working;
    }
}
