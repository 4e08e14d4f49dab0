/*
 * A sensor that turns on and off by registering or deregistering itself with the Communication
 * service through that service's helper. The helper submits a REGISTER_SENSOR or DEREGISTER_SENSOR
 * command, which CommandSourceSink passes on to the service. Once registered, it accepts only
 * ErrorEvent and RemoteDeviceDisappearedEvent.
 */
package ist.palcom.services.communication.rascal.comm;

import ist.palcom.services.communication.rascal.core.sensor.Sensor;
import ist.palcom.services.communication.rascal.core.sensor.SensorEnablingException;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.util.Logger;

/**
 * This sensor observes ErrorEvents and RemoteDeviceDisappearedEvents
 */
public class ErrorSensor extends Sensor {
	
	private Logger myLogger = Logger.getMyLogger(getClass().getName());

	public ErrorSensor(Agent agent, String serviceName) {
		super(agent, serviceName);
	}

	public void setEnabled(boolean newEnabled)throws SensorEnablingException {
		
		if (myLogger.isLoggable(Logger.FINE)){
			myLogger.log(Logger.FINE, "ErrorSensor.isEnabled="+isEnabled()+" "+
					"- request to become "+newEnabled);
		}
		
	    // Acts only on a change of state, so enabling twice registers the sensor once.
	    if (isEnabled() != newEnabled) {
            try {
                CommunicationHelper helper =
                    (CommunicationHelper)myAgent.getHelper(CommunicationHelper.NAME);
                if (newEnabled)
                    helper.registerSensor(this);
                else
                    helper.deregisterSensor(this);
                // The flag is set only after the helper call returns; on ServiceException it keeps
                // its old value and the failure is rethrown wrapped.
                enabled = newEnabled;
            } catch(ServiceException se) {
                throw new SensorEnablingException(se);
            }
        }
	}

	@Override
	public boolean accepts(SensorEvent event){
		// Every other event type is refused.
		if (event instanceof ErrorEvent || event instanceof RemoteDeviceDisappearedEvent){
			myLogger.log(Logger.FINE, "Accepted to add an event to the error sensor queue.");
			return true;
		}
		return false;
	}
}
