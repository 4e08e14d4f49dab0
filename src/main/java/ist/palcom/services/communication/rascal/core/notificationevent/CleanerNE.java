/*
 * A notification event with no payload, so its type alone carries the meaning.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

public class CleanerNE extends NotificationEvent {


}
