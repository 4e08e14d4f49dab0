package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;

import java.util.ArrayList;

/**
 * <p>
 * Title: HeartAttackEvent
 * </p>
 * <p>
 * Description: A device is gone: it sent a heart attack, or its heartbeats stopped and the
 * MediaManager (the source) unregistered it. The marks are those of the heart attack message
 * (String[] of each 'M' node), empty for a timeout.
 * </p>
 */
public class HeartAttackEvent extends Event {

    private String deviceID;

    private Object source;

    /**
     * The list is stored as given, so whoever built the event and every reader share it.
     */
    private ArrayList marks;

    /**
     * source is an Object, so any component may be the source; readers compare or cast it.
     */
    public HeartAttackEvent(String deviceID, Object source, ArrayList marks) {
        this.deviceID = deviceID;
        this.source = source;
        this.marks = marks;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public Object getSource() {
        return source;
    }

    public ArrayList getMarks() {
        return marks;
    }
}
