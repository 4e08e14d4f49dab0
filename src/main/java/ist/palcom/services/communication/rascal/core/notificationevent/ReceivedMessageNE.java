/*
 * Describes one received message: the message, the sender URN and the technology it arrived over.
 * CommunicationSH builds it from a copy of the message, or from a placeholder when the discovery
 * parse failed.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;

public class ReceivedMessageNE extends NotificationEvent {

    private Message message;
    private URN senderURN;
    private String technology;

    public ReceivedMessageNE(Message message, URN senderURN, String technology) {
        this.message = message;
        this.senderURN = senderURN;
        this.technology = technology;
    }

    public Message getMessage() {
        return message;
    }

    public URN getSenderURN() {
        return senderURN;
    }

    public String getTechnology() {
        return technology;
    }

}
