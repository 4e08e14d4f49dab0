package ist.palcom.palcomthreads;

/**
 * Delivered by the scheduler when the timeout given to enableIOEvent passes before the channel
 * has data.
 */
public class IOTimeoutEvent extends Event {
}
