/*
 * Mirrors ErrorSensor: it enables by registering through the Communication helper and disables by
 * deregistering. It queues only MessageEvent and HBEvent instances, so heartbeat events reach the
 * same consumers as messages.
 */
package ist.palcom.services.communication.rascal.comm;

import ist.palcom.services.communication.rascal.core.sensor.Sensor;
import ist.palcom.services.communication.rascal.core.sensor.SensorEnablingException;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.util.Logger;

public class MessageSensor extends Sensor {
	
	private Logger myLogger = Logger.getMyLogger(getClass().getName());

	public MessageSensor(Agent agent, String serviceName) {
		super(agent, serviceName);
		myLogger = Logger.getMyLogger(getClass().getName());
	}

	public void setEnabled(boolean newEnabled)throws SensorEnablingException {
		
		if (myLogger.isLoggable(Logger.FINE)){
			myLogger.log(Logger.FINE, "IngoingMessageSensor.isEnabled="+isEnabled()+" "+
					"- request to become "+newEnabled);
		}
	    // Acts only when the requested state differs, so repeated calls with the same value make
	    // no helper call.
	    if (isEnabled() != newEnabled) {
            try {
                CommunicationHelper helper =
                    (CommunicationHelper)myAgent.getHelper(CommunicationHelper.NAME);
                if (newEnabled)
                    helper.registerSensor(this);
                else
                    helper.deregisterSensor(this);
                // Reached only if the helper call did not throw; a ServiceException leaves the
                // flag unchanged and becomes a SensorEnablingException.
                enabled = newEnabled;
            } catch(ServiceException se) {
                throw new SensorEnablingException(se);
            }
        }
	}

	@Override
	public boolean accepts(SensorEvent event){
		// Heartbeat events (HBEvent) are accepted too, although the log text mentions only
		// MessageEvent.
		if (event instanceof MessageEvent || event instanceof HBEvent){
			myLogger.log(Logger.FINE, "Accepted to add a MessageEvent to the sensor queue.");
			return true;
		}
		return false;
	}
}
