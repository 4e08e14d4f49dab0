package ist.palcom.palcomthreads;

/**
 * Something put in a PalcomThread's mailbox; waitEvent returns it. Subclasses carry the data.
 */
public class Event {
}
