package ist.palcom.mal;

import ist.palcom.palcomthreads.PalcomPriorityThread;

/**
 * <p>
 * Title: CommunicationThread
 * </p>
 * <p>
 * Description: A thread that owns the connection of a medium. It sends the
 * MessageArrayWithURLEvents put to it, passes what it receives to the MediaManager's distributor
 * and ends on a StopEvent.
 * </p>
 */
public abstract class CommunicationThread extends PalcomPriorityThread {

    /**
     * Closes the connection of the thread
     */
    protected abstract void tearDown();
}
