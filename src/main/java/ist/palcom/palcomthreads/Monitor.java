package ist.palcom.palcomthreads;

import java.util.LinkedList;

/**
 * Mutual exclusion among PalcomThreads, for subclassing: methods run between enterMonitor and
 * exitMonitor, and wait on Conditions. A thread may enter again a monitor it holds. Plain Java
 * threads may enter too; they wait by sleeping a moment and looking again.
 */
public class Monitor {

    private final PalcomScheduler scheduler;
    /**
     * owner is the scheduler's caller object, a PalcomThread or a plain Java thread. depth counts
     * its nested enters, and each enter needs one exit.
     */
    private Object owner;
    private int depth;
    private final LinkedList entrants = new LinkedList();

    public Monitor(PalcomScheduler scheduler) {
        this.scheduler = scheduler;
    }

    protected void enterMonitor() {
        Object caller = scheduler.caller();
        while (true) {
            synchronized (this) {
                if (owner == null || owner == caller) {
                    owner = caller;
                    depth++;
                    return;
                }
                // Only PalcomThreads are queued for wakeOne; plain threads just pause and try
                // again. The loop tests again after waking because another caller may have entered
                // first.
                if (caller instanceof PalcomThread) {
                    entrants.addLast(caller);
                }
            }
            // The pause happens outside the lock, so the owner can get in to exit.
            PalcomScheduler.pause(caller);
        }
    }

    protected void exitMonitor() {
        Object caller = scheduler.caller();
        synchronized (this) {
            // A thread that unwinds in await no longer holds the monitor.
            if (owner != caller || --depth > 0) {
                return;
            }
            // owner is cleared before waking an entrant, so the woken thread finds the monitor
            // free.
            owner = null;
        }
        PalcomScheduler.wakeOne(scheduler, entrants, this);
    }

    /**
     * A queue of threads waiting inside the monitor until another thread causes the condition.
     */
    protected class Condition {

        private final LinkedList waiters = new LinkedList();

        public Condition() {
        }

        /**
         * Leaves the monitor, waits for causeOne or causeAll and enters it again. Callers check
         * their condition again after it returns.
         */
        public void await() {
            Object caller = scheduler.caller();
            int held;
            synchronized (Monitor.this) {
                // depth is saved and set to 1 so that the one exitMonitor below fully releases a
                // nested hold. Example: entered twice gives held 2; after re-entry depth is 1 and
                // is set back to 2.
                held = depth;
                depth = 1;
                if (caller instanceof PalcomThread) {
                    // The waiter is queued before the monitor is released, so a causeOne right
                    // after the release is not lost.
                    waiters.addLast(caller);
                }
            }
            exitMonitor();
            PalcomScheduler.pause(caller);
            enterMonitor();
            synchronized (Monitor.this) {
                depth = held;
            }
        }

        /** Makes the first waiting thread ready. */
        public void causeOne() {
            PalcomScheduler.wakeOne(scheduler, waiters, Monitor.this);
        }

        /** Makes every waiting thread ready. */
        public void causeAll() {
            // Stops once wakeOne reports that no waiter is left.
            while (PalcomScheduler.wakeOne(scheduler, waiters, Monitor.this)) {
            }
        }
    }
}
