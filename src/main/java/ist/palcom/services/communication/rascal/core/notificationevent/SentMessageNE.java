/*
 * Describes one outgoing message: the message, the receiver URN and the technology string. Each is
 * set only in the constructor and read through its getter, and there are no setters.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;

public class SentMessageNE extends NotificationEvent {

    private Message message;
    private URN receiverURN;
    private String technology;

    public SentMessageNE(Message message, URN receiverURN, String technology) {
        this.message = message;
        this.receiverURN = receiverURN;
        this.technology = technology;
    }

    public Message getMessage() {
        return message;
    }

    public URN getReceiverURN() {
        return receiverURN;
    }

    public String getTechnology() {
        return technology;
    }

}
