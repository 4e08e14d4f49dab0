/*
 * Wraps a message with a technology string; the sent time is taken as the moment this object is
 * constructed.
 */
package ist.palcom.services.communication.rascal.gui.model;

import ist.palcom.mal.Message;

import java.util.Date;

public class MessageDate {
	
	private Message message;
	private Date sentTime;
	private String technology;
	
	public MessageDate(Message msg, String technology){
		this.message = msg;
		this.sentTime = new Date();
		this.technology = technology;
	}

	public Message getMessage() {
		return message;
	}

	public Date getSentTime() {
		return sentTime;
	}
	
	public String getTechnology(){
		return technology;
	}

}
