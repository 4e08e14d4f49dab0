/*
 * Wraps another Message together with the URNs and selectors of a DSDV sender and a receiving
 * service. The constructor puts the text header "dsdvrouting <senderURN> <senderSelector>
 * <receiverURN> <receiverSelector> " in front of the complete written bytes of the inner message.
 * unmarshall reverses this by reading four space-separated tokens and parsing the rest as a
 * Message. Because space is the delimiter, a value containing a space would shift every later
 * token.
 */
package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

public class DSDVRoutingMessage extends AbstractRoutingMessage {

    public static final String type = "dsdvrouting";
    private Message message;
    private URN dsdvSenderURN;
    private Selector dsdvSenderSelector;
    private URN receiverServiceURN;
    private Selector receiverServiceSelector;

    public DSDVRoutingMessage(Message message, URN dsdvSenderURN, Selector dsdvSenderSelector,
                              URN receiverServiceURN, Selector receiverServiceSelector) {
        super(getByteArray(message, dsdvSenderURN, dsdvSenderSelector, receiverServiceURN, receiverServiceSelector));
        this.message = message;
        this.dsdvSenderURN = dsdvSenderURN;
        this.dsdvSenderSelector = dsdvSenderSelector;
        this.receiverServiceURN = receiverServiceURN;
        this.receiverServiceSelector = receiverServiceSelector;
    }

    private static byte[] getByteArray(Message message, URN dsdvSenderURN, Selector dsdvSenderSelector, URN receiverServiceURN, Selector receiverServiceSelector) {
        // The trailing space ends the fourth token, which is what lets unmarshall find where the
        // inner message starts.
        byte[] headerBytes = (type + " " + dsdvSenderURN + " " + dsdvSenderSelector + " " + receiverServiceURN + " " + receiverServiceSelector + " ").getBytes();
        // The inner message is written whole, its header included, so Message.parse can rebuild it
        // on the receiving side.
        byte[] messageBytes = new byte[message.getTotalLength()];
        message.write(messageBytes, 0);

        byte[] combinedBytes = new byte[headerBytes.length + messageBytes.length];
        int i = 0;

        for (int x = 0; x < headerBytes.length; x++) {
            combinedBytes[i] = headerBytes[x];
            i++;
        }
        for (int x = 0; x < messageBytes.length; x++) {
            combinedBytes[i] = messageBytes[x];
            i++;
        }

        return combinedBytes;
    }

    public Message getMessage() {
        return message;
    }

    public URN getDSDVSenderURN() {
        return dsdvSenderURN;
    }

    public Selector getDSDVSenderSelector() {
        return dsdvSenderSelector;
    }

    public URN getReceiverServiceURN() {
        return receiverServiceURN;
    }

    public Selector getReceiverServiceSelector() {
        return receiverServiceSelector;
    }

    public static DSDVRoutingMessage unmarshall(Message message) throws IllegalArgumentException {
        byte[] data = new byte[message.getTotalLength()];
        message.write(data, 0);
        String s = "";
        // Skips the payload header and also the type word and its space, so the loop starts at the
        // sender URN; the type word itself is not checked here.
        int offset = message.getTotalLength() - message.getDataLength() + type.length() + 1;

        URN rSenderURN = null;
        Selector rSenderSelector = null;
        URN rURN = null;
        Selector rSelector = null;
        int msgStart = -1;
        for (int i = offset; i < data.length; i++) {
            char c = (char) data[i];
            // Each completed token goes to the first field still unset, so the first space
            // completes the sender URN, the second the sender selector, and so on.
            if (c != ' ') {
                s += c;
            } else {
                if (rSenderURN == null) {
                    rSenderURN = new URN(s);
                } else if (rSenderSelector == null) {
                    rSenderSelector = new Selector(s);
                } else if (rURN == null) {
                    rURN = new URN(s);
                } else if (rSelector == null) {
                    rSelector = new Selector(s);
                    msgStart = i + 1;
                    // Stops at the fourth space because the inner message's bytes may themselves
                    // contain spaces. For a payload "dsdvrouting a b c d " followed by inner
                    // bytes, msgStart points at the first inner byte.
                    break;
                }
                s = "";

            }
        }
        // Fewer than four spaces leave msgStart at -1, and the input is rejected.
        if (msgStart < 0 || msgStart > data.length) {
            throw new IllegalArgumentException("Input message was not a DSDVRoutingMessage");
        }
        Message msg = Message.parse(data, msgStart, data.length - msgStart);
        return new DSDVRoutingMessage(msg, rSenderURN, rSenderSelector, rURN, rSelector);
    }

}
