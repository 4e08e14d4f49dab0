/*
 * Builds and parses "pong <urn> <selector>" messages. They use the same layout as ping with a
 * different type word, so AbstractRoutingMessage tells the two apart only by that first word.
 */
package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

public class PongMessage extends AbstractRoutingMessage {

    public static final String type = "pong";
    private URN pongURN;
    private Selector pongSelector;

    public PongMessage(URN pongURN, Selector pongSelector) {
        super((type + " " + pongURN + " " + pongSelector).getBytes());
        this.pongURN = pongURN;
        this.pongSelector = pongSelector;
    }

    public URN getPongURN() {
        return pongURN;
    }

    public Selector getPongSelector() {
        return pongSelector;
    }

    public static PongMessage unmarshall(Message message) throws IllegalArgumentException {
        byte[] data = new byte[message.getTotalLength()];
        message.write(data, 0);

        String s = "";
        // Payload bytes start after the header part that write emits first, and each byte is read
        // as one char.
        int offset = message.getTotalLength() - message.getDataLength();

        for (int i = offset; i < data.length; i++) {
            s += (char) data[i];
        }

        if (s.startsWith(type)) {
            int i = s.indexOf(" ");
            i++;
            // j is the second space; the URN is the text between it and the first space, and a
            // missing second space rejects the input.
            int j = s.indexOf(" ", i);
            if (j < 0) {
                throw new IllegalArgumentException("Input message was not a PongMessage");
            }
            URN newURN = new URN(s.substring(i, j));
            i = j + 1;
            // The selector takes the remaining text, including any further spaces.
            Selector newSelector = new Selector(s.substring(i));

            return new PongMessage(newURN, newSelector);

        } else {
            throw new IllegalArgumentException("Input message was not a PongMessage");
        }
    }
}
