package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.HeartBeat;

import java.util.ArrayList;

/**
 * <p>
 * Title: HeartBeatEvent
 * </p>
 * <p>
 * Description: A heartbeat heard by a MediaManager (the source). The marks are the data arrays
 * (String[]) of the routing mark nodes ('M') the heartbeat carried.
 * </p>
 */
public class HeartBeatEvent extends Event {

    private HeartBeat heartBeat;

    private Object source;

    /**
     * One String[] per 'M' node, in the order the heartbeat carried them. The list is shared with
     * whoever built the event, not copied.
     */
    private ArrayList marks;

    public HeartBeatEvent(HeartBeat heartBeat, Object source, ArrayList marks) {
        this.heartBeat = heartBeat;
        this.source = source;
        this.marks = marks;
    }

    public HeartBeat getHeartBeat() {
        return heartBeat;
    }

    public Object getSource() {
        return source;
    }

    public ArrayList getMarks() {
        return marks;
    }
}
