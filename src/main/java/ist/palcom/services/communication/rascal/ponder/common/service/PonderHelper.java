package ist.palcom.services.communication.rascal.ponder.common.service;

import ist.palcom.services.communication.rascal.ponder.common.action.PonderAction;
import ist.palcom.services.communication.rascal.ponder.common.event.PonderEvent;

import jade.core.ServiceException;
import jade.core.ServiceHelper;

/**
 * Helper class that adds method to get the Service access name and the 
 * commands supported by the Service. It also offers methods to register and 
 * deregister objects from the Ponder subsystem.
 *
 */
public interface PonderHelper extends ServiceHelper {
	
	/**
	 * Helper lookup key; PonderService.getName returns it and PonderSensor passes it to getHelper.
	 */
	String NAME = "ist.palcom.services.communication.rascal.ponder.common.service.Ponder";
	
	/**
	 * Resource path of the Ponder policy file to be loaded
	 */
	String FILENAME = "/ist/palcom/services/communication/rascal/ponder/rascalpolicies-ponder.xml";
	
	/**
	 * Name of the container running the Ponder Subsystem
	 */
	String PONDER_SERVER_CONTAINER_NAME = "ponder";
	
	/**
	 * Constants for the supported operations
	 */
	String V_EVENT = "v-ponder-event";
	/**
	 * The command name strings must match the names checked in CommandSourceSink, or a command is
	 * silently ignored there.
	 */
	String V_RELOAD_POLICIES = "v-reload-policies";
	String V_ACTION = "v-ponder-action";
	String REGISTER_SENSOR = "Register-Sensor";
	String DEREGISTER_SENSOR = "Deregister-Sensor";
	
	/**
	 * List of commands supported by this service
	 */
    String[] OWNED_COMMANDS = { V_EVENT, V_RELOAD_POLICIES, V_ACTION, REGISTER_SENSOR, DEREGISTER_SENSOR
    		};
    
    /**
     * Registration and deregistration of objects of type PonderSensor 
     * from the Ponder subsystem
     * @param sensor The PonderSensor to be registered or deregistered
     * @throws ServiceException
     */
    void registerSensor(PonderSensor sensor) throws ServiceException;
    /**
     * Deregistration relies on removing the same sensor instance that was registered.
     */
    void deregisterSensor(PonderSensor sensor) throws ServiceException;
    
    /**
     * Sets an event in the Ponder subsystem
     * @param event
     * @throws ServiceException
     */
    void setEvent(PonderEvent event) throws ServiceException;
    
    /**
     * Reloads the policy file of the Ponder Sunbsystem 
     * @throws ServiceException
     */
    void reloadPolicies() throws ServiceException;
    
    /**
     * Forwards an action to the registered sensors
     *
     * @throws ServiceException
     */
    void setAction(PonderAction action) throws ServiceException;
    
}
