package ist.palcom.palcomthreads;

/**
 * Delivered by the scheduler once per period after enablePeriodicEvents.
 */
public class PeriodicEvent extends Event {
}
