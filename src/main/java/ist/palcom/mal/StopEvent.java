package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;

/**
 * Asks a CommunicationThread to close its socket and end.
 */
public class StopEvent extends Event {
}
