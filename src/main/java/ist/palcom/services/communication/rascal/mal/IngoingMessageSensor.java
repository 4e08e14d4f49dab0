/*
 * Sensor that turns itself on or off by registering or deregistering with the media manager
 * helper, which it looks up through its agent. It accepts only IngoingMessageEvent instances into
 * its queue.
 */
package ist.palcom.services.communication.rascal.mal;

import ist.palcom.services.communication.rascal.core.sensor.Sensor;
import ist.palcom.services.communication.rascal.core.sensor.SensorEnablingException;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.util.Logger;

/**
 * A sensor that accepts IngoingMessageEvents.
 */
public class IngoingMessageSensor 
        extends Sensor {

  private Logger myLogger = Logger.getMyLogger(getClass().getName());

  public IngoingMessageSensor(Agent a, String topic) {
    super(a, topic);
    myLogger = Logger.getMyLogger(getClass().getName());
  }
  
  public void setEnabled(boolean newEnabled)
          throws SensorEnablingException {
    if (myLogger.isLoggable(Logger.FINE)) {
      myLogger
              .log(Logger.FINE, "IngoingMessageSensor.isEnabled=" + isEnabled()
                      + " " + "- request to become " + newEnabled);
    }
    // Acts only when the state really changes, so calls that repeat the current state never reach
    // the helper.
    if (isEnabled() != newEnabled) {
      try {
        // The helper is fetched by NAME on every change; a lookup failure arrives as a
        // ServiceException and is handled like a registration failure.
        RascalMediaManagerHelper helper = (RascalMediaManagerHelper) myAgent
                .getHelper(RascalMediaManagerHelper.NAME);
        if (newEnabled) {
          helper.registerSensor(this);
        } else {
          helper.deregisterSensor(this);
        }
        // The flag changes only after the helper call succeeds. A ServiceException leaves it as it
        // was and is rethrown wrapped in SensorEnablingException.
        this.enabled = newEnabled;
      } catch (ServiceException se) {
        throw new SensorEnablingException(se);
      }
    }
  }
  
  public boolean accepts(SensorEvent event){
	  
	  // The instanceof test also admits subclasses of IngoingMessageEvent; every other event is
	  // refused.
	  if (event instanceof IngoingMessageEvent){
		  myLogger.log(Logger.FINE, "Accepted to add a IngoingMessageEvent to the sensor queue.");
		  return true;
	  }
    return false;
  }
}
