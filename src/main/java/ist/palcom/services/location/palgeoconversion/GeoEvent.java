/*
 * Carries one conversion request from the receiver thread to the converter thread: target system
 * name, raw latitude and longitude text, and the requester's URN bytes, kept as given and never
 * changed.
 */
package ist.palcom.services.location.palgeoconversion;

import ist.palcom.palcomthreads.Event;

public class GeoEvent extends Event{
	private String system;
	private String latInfo;
	private String lonInfo;
	private byte[] senderURN;

	public GeoEvent(String system, String latInfo, String lonInfo, byte[] senderURN){
		this.system = system;
		this.latInfo = latInfo;
		this.lonInfo = lonInfo;
		this.senderURN = senderURN;
	}
	
	public String getSystem(){
		return system;
	}
	
	public String getLatInfo(){
		return latInfo;
	}
	
	public String getLonInfo(){
		return lonInfo;
	}
	
	public byte[] getSenderURN(){
		return senderURN;
	}
}
