package ist.palcom.services.communication.rascal.ponder.common.service;

import ist.palcom.services.communication.rascal.ponder.common.action.PonderAction;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.util.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a sensor to be used in the JADE Service just like Sensor and MessageTemplate
 *
 */
public class PonderSensor {
    
    /**
     * Keeping track on all events (actions originally) posted to the Sensor
     */
    private List actionQueue = new LinkedList();
    
    /**
     * Whether the sensor is registered with the Ponder service
     */
    protected boolean enabled = false;
    
    /**
     * The agent that created the Sensor
     */
    protected Agent myAgent;
    
    /**
     * A unique Id for the Sensor
     */
    protected String sensorId;
    
    /**
     * Debug log
     */
    private Logger myLogger = Logger.getMyLogger(this.getClass().getName());
    
    
    /**
     * The public constructor must take the agent reference
     * 
	 * @param agent The agent responsible for the event processing of the Sensor
	 */
	public PonderSensor(Agent agent) {
		myAgent = agent;
		// The id is only as unique as the millisecond clock, so two sensors made by one agent in
		// the same millisecond share an id.
		sensorId = agent.getLocalName() + "-Ponder-subscr-" + new Date().getTime();
	}
	
    /**
     * Determine whether this Sensor is enabled or not.
     * @return TRUE if this sensor is enabled, FALSE otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This returns a name for the Sensor class, required for the
     * administration. It is based on the localname of agent we belong to
     * @return The owner name
     */
    public String getOwner() {
    	return myAgent.getLocalName();
    }

    /**
     * This returns a name for the Sensor class, required for the
     * administration. It is currently a hardcoded string
     * @return A string representing the service sensor
     */
	public String getServiceName() {
    	return "PonderSensor";
    }

	/**
	 * This returns a name for the Sensor class, required for the
	 * administration. It is based on the local name of the agent we belong to
	 * and the creation time of the sensor
	 * @return a string with the unique Sensor ID
	 */
	public String getUniqueId(){
		return sensorId;
    }
    
    /**
     * This consumes the action object from the top of the queue, if any, and
     * passes it to the caller 
     * @return A PonderAction object, or null if there is none
     */
	public PonderAction nextEvent() {
        // Returns at once with null when the queue is empty; it never blocks waiting for an
        // action.
        PonderAction retAction = null;
        
        // get lock on the actionQueue, we need it in any case
        synchronized(actionQueue){
            if (!actionQueue.isEmpty()) {
                retAction = (PonderAction) ((LinkedList) actionQueue).removeFirst();
            }
            // Wakes any thread waiting on the queue even when nothing was removed.
            actionQueue.notifyAll();
        }
        
		return retAction;
	}
	
	/**
	 * Call this to prepare the Sensor for shutdown. It sets the disabled state
	 * and deregisters us through the PonderHelper
	 */
	public void shutdown(){
		// Deregisters only if currently enabled; if deregistration fails, enabled stays true.
		setEnabled(false);
	}
	
    /**
     * Called by the PonderService command sink to deliver an incoming Event
     * @param action The incoming Event object
     * @return TRUE if this sensor was enabled, FALSE if already disabled
     */
    public synchronized boolean postEvent(PonderAction action) {
        // Actions posted while disabled are dropped and false is returned, so nothing is queued
        // before registration.
        boolean retValue= false;
        if (isEnabled()) {
            myLogger.log(Logger.FINER, "posting "+action.getClass().getName()+" to "+this.getClass().getName());
            synchronized(actionQueue) {
                ((LinkedList) actionQueue).addLast(action);
                //notify a thread waiting for events in the PonderSensor queue
                actionQueue.notifyAll(); 
                // also put a dummy object into O2A queue, to wakeup any all-events thread
                try {
					// Non-blocking put of a dummy object that only wakes a thread reading the
					// agent's O2A queue; its content carries no action.
					myAgent.putO2AObject(new Object(), false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                retValue= true;
            }
        }
        return retValue;
    }

	/**
     * Changes the activation status of this PonderSensor by registering or
     * deregistering it with the Ponder service.
     * @param newEnabled The new activation status
     */
    public void setEnabled(boolean newEnabled) {
        
		if (myLogger.isLoggable(Logger.FINE)) 
			myLogger.log(Logger.FINE, "IngoingMessageSensor.isEnabled="+isEnabled()+" - request to become "+newEnabled);
        
            // Registration changes only on a real state change, so repeated calls do not add the
            // sensor twice to the service list.
            if (isEnabled() != newEnabled) {
                try {
            		PonderHelper helper = (PonderHelper) myAgent.getHelper(PonderHelper.NAME);
                    if (newEnabled)
                		helper.registerSensor(this);
                    else
                		helper.deregisterSensor(this);
             		// Set only after the helper call returns, so a ServiceException leaves the old
             		// state in place.
             		enabled = newEnabled;
                } catch (ServiceException se) {
     				se.printStackTrace();
				}
            }
    }
    
}
