package ist.palcom.services.communication.rascal.gui;

import java.util.Date;

/**
 * Captures an action performed in the RASCAL GUI
 */
public class RascalServiceActionEvent {

	private String nodeId;
	/**
	 * The timestamp is set when the event object is created, not when the command is handled.
	 */
	private Date occurranceTime = new Date();
	private String command;
	private String serviceId;

	/**
	 * The arguments are stored as given, without checking them, so any of them may be null.
	 */
	public RascalServiceActionEvent(String command, String nodeId, String serviceId) {
		this.command = command;
		this.nodeId = nodeId;
		this.serviceId = serviceId;
	}
	
	/**
	 * @return ID of the node that was the subject of the command
	 */
	public String getNodeId() {
		return nodeId;
	}
	
	/**
	 * @return command that was issued
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @return ID of the service that was the subject of the command
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * @return time when the command was issued
	 */
	public Date getOccurranceTime() {
		return occurranceTime;
	}
}
