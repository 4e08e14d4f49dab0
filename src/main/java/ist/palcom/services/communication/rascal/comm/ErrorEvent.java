/*
 * Sensor event that wraps a MALErrorEvent; ErrorSensor accepts it into its queue.
 */
package ist.palcom.services.communication.rascal.comm;

import ist.palcom.mal.MALErrorEvent;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

public class ErrorEvent extends SensorEvent{

	private MALErrorEvent event;
	
	public ErrorEvent(MALErrorEvent event){
		this.event = event;
	}
	
	public MALErrorEvent getEvent(){
		return event;
	}

}
