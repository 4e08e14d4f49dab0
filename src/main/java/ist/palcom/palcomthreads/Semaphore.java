package ist.palcom.palcomthreads;

import java.util.LinkedList;

/**
 * A counting semaphore for PalcomThreads, starting at 0: take waits until a give has been made.
 */
public class Semaphore {

    private final PalcomScheduler scheduler;
    private int count = 0;
    private final LinkedList waiters = new LinkedList();

    public Semaphore(PalcomScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void take() {
        // The caller is resolved once, before any waiting.
        Object caller = scheduler.caller();
        while (true) {
            synchronized (this) {
                if (count > 0) {
                    count--;
                    return;
                }
                // Only PalcomThreads are queued; plain Java threads poll. After every wake the
                // count is checked again, because another taker may get there first.
                if (caller instanceof PalcomThread) {
                    waiters.addLast(caller);
                }
            }
            PalcomScheduler.pause(caller);
        }
    }

    /**
     * Counts up and makes the first waiting thread ready; the caller goes on running.
     */
    public void give() {
        synchronized (this) {
            count++;
        }
        // The waiters queue is guarded by this semaphore, the same lock take() uses.
        PalcomScheduler.wakeOne(scheduler, waiters, this);
    }
}
