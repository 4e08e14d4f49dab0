package ist.palcom.services.communication.rascal.core.notificationevent;

import java.util.Date;

/**
 * Base class of the events a RascalAgent is notified of; it records when it was created.
 */
public abstract class NotificationEvent {

	/**
	 * Set once at construction: the time the event was created, not when it was handled.
	 */
	private Date timestamp = new Date();

	/**
	 * @return a short description of the event for the log
	 */
	public String getStatus() {
		return "created " + timestamp;
	}
}
