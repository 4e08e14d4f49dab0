package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;

/**
 * <p>
 * Title: MessageEvent
 * </p>
 * <p>
 * Description: Carries a received Message to a listener. The source is the component that
 * delivered it (the MediaManager, a routing or communication manager).
 * </p>
 */
public class MessageEvent extends Event {

    private Message message;

    private Object source;

    /**
     * The message is stored as given, not copied, so every holder of the event sees changes made
     * to it.
     */
    public MessageEvent(Message message, Object source) {
        this.message = message;
        this.source = source;
    }

    public Message getMessage() {
        return message;
    }

    public Object getSource() {
        return source;
    }
}
