package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;

/**
 * <p>
 * Title: MALErrorEvent
 * </p>
 * <p>
 * Description: An error in the media layer. The MediaManager that raises it sets itself as the
 * source.
 * </p>
 */
public class MALErrorEvent extends Event {

    private Exception error;

    private Object source;

    /**
     * source is not a constructor argument; it stays null until setSource is called.
     */
    public MALErrorEvent(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }
}
