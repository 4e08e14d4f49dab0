/*
 * Sensor event that pairs a HeartBeatEvent with the technology it arrived over; MessageSensor
 * accepts it.
 */
package ist.palcom.services.communication.rascal.comm;

import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

public class HBEvent extends SensorEvent{

	private HeartBeatEvent event;
	/**
	 * Technology name, stored as given, with no check.
	 */
	private String technology;
	
	
	public HBEvent(HeartBeatEvent event, String technology){
		this.event = event;
		this.technology = technology;
	}
	
	public HeartBeatEvent getEvent(){
		return event;
	}

	public String getTechnology() {
		return technology;
	}
	
}
