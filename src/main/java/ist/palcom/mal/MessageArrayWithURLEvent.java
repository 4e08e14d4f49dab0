package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.URL;

/**
 * <p>
 * Title: MessageArrayWithURLEvent
 * </p>
 * <p>
 * Description: The bytes of a message and the URL of the other device: the sender of a received
 * datagram, or the receiver of one to send.
 * </p>
 */
public class MessageArrayWithURLEvent extends Event {

    private byte[] messageArray;

    private URL deviceURL;

    /**
     * Both values are stored as given. Changes to the array after the event is put reach its
     * receiver.
     */
    public MessageArrayWithURLEvent(byte[] messageArray, URL deviceURL) {
        this.messageArray = messageArray;
        this.deviceURL = deviceURL;
    }

    public byte[] getMessageArray() {
        return messageArray;
    }

    public URL getDeviceURL() {
        return deviceURL;
    }
}
