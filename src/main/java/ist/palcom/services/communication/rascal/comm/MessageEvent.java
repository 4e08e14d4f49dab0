package ist.palcom.services.communication.rascal.comm;

import ist.palcom.mal.Message;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

/**
 * Carries a message received from the network, with the technology it arrived on, so MessageSensor
 * accepts it.
 */
public class MessageEvent extends SensorEvent {

	private Message message;
	/**
	 * Null until setTechnology is called; the constructor sets only the message.
	 */
	private String technology;

	public MessageEvent(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}

	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}
}
