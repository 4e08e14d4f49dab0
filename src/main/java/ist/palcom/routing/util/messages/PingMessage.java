/*
 * Builds and parses "ping <urn> <selector>" messages carrying a URN and a selector; unmarshall
 * rebuilds a PingMessage from a received Message's payload.
 */
package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

public class PingMessage extends AbstractRoutingMessage {
  
    public static final String type = "ping";
  
    /**
     * This field is public, so it can be read directly as well as through getPingURN.
     */
    public URN pingURN;
    private Selector pingSelector;

    public PingMessage(URN urn, Selector selector) {
        super((type + " " + urn + " " + selector).getBytes());
        pingURN = urn;
        pingSelector = selector;
    }

    public URN getPingURN() {
        return pingURN;
    }

    public Selector getPingSelector() {
        return pingSelector;
    }

    public static PingMessage unmarshall(Message message) throws IllegalArgumentException {
        byte[] data = new byte[message.getTotalLength()];
        message.write(data, 0);

        String s = "";
        int offset = message.getTotalLength() - message.getDataLength();

        for (int i = offset; i < data.length; i++) {
            s += (char) data[i];
        }

        if (s.startsWith(type)) {
            int i = s.indexOf(" ");
            i++;
            // The URN lies between the first and second spaces; a payload with no second space has
            // no selector and is rejected.
            int j = s.indexOf(" ", i);
            if (j < 0) {
                throw new IllegalArgumentException("Input message was not a PingMessage");
            }
            URN newURN = new URN(s.substring(i, j));
            i = j + 1;
            // The selector is the rest of the payload after the second space, spaces included.
            Selector newSelector = new Selector(s.substring(i));

            return new PingMessage(newURN, newSelector);

        } else {
            // Payloads that do not start with "ping" throw rather than returning null.
            throw new IllegalArgumentException("Input message was not a PingMessage");
        }
    }
}
