package ist.palcom.palcomthreads;

/**
 * Delivered by the scheduler when the channel given to enableIOEvent has data.
 */
public class IOAvailableEvent extends Event {
}
