/*
 * Sensor event carrying an incoming message together with a URN and a broadcast flag. All three
 * are fixed at construction and read back through getters. IngoingMessageSensor accepts events of
 * this type.
 */
package ist.palcom.services.communication.rascal.mal;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

/**
 * A sensor event containing an incoming message.
 */
public class IngoingMessageEvent extends SensorEvent {

	private Message msg;
	private URN urn;
	private boolean broadcast;
	
	public IngoingMessageEvent(Message msg, URN urn, boolean broadcast){
		this.msg = msg;
		this.urn = urn;
		this.broadcast = broadcast;
	}
	
	public Message getMsg(){
		return msg;
	}
	
	public URN getUrn(){
		return urn;
	}
	
	public boolean getBroadcast(){
		return broadcast;
	}
	
	
}
