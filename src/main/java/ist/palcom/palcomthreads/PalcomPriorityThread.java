package ist.palcom.palcomthreads;

/**
 * The thread class the devices and services extend. All threads share one priority, so the
 * scheduler runs ready threads in the order they became ready.
 */
public class PalcomPriorityThread extends PalcomThread {
}
