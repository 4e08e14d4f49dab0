package ist.palcom.palcomthreads;

import ist.palcom.base.Channel;
import ist.palcom.base.Coroutine;

import java.util.LinkedList;

/**
 * A cooperative thread: its run() goes on only while its PalcomScheduler has attached it, and it
 * gives control back in yield, in waitEvent when the mailbox is empty, when it blocks on a
 * Semaphore or Monitor, and when run() ends. Timers and IO watches put their events in the
 * mailbox. The fields below are guarded by lock.
 */
public abstract class PalcomThread extends Coroutine {

    /** Set by scheduleThread. */
    PalcomScheduler scheduler;

    /**
     * Guards the fields below, because timers, IO watches and putEvent may come from other Java
     * threads.
     */
    final Object lock = new Object();
    private final LinkedList mailbox = new LinkedList();
    /** Suspended in waitEvent; a putEvent makes it ready. */
    boolean waiting;
    /** Set just before the thread suspends itself, so the scheduler can tell a suspend from the end of run(). */
    boolean parked;
    boolean terminated;
    /** Set by the scheduler before it first attaches the thread. */
    boolean started;

    /** Period in ms of the periodic events, or 0 when disabled, and the time of the next one. */
    long period;
    int nextTick;

    /** The watched channel (null when none), whether it has a timeout, and when the timeout falls. */
    Channel ioChannel;
    boolean ioTimed;
    int ioDeadline;

    /**
     * Returns the next event of the mailbox, waiting for one if it is empty. Only the thread itself
     * may call it.
     */
    public Event waitEvent() {
        while (true) {
            synchronized (lock) {
                if (!mailbox.isEmpty()) {
                    return (Event) mailbox.removeFirst();
                }
                // waiting is set under lock before parking, so a putEvent from then on makes the
                // thread ready. After waking, the loop checks the mailbox again.
                waiting = true;
            }
            park();
        }
    }

    /**
     * Adds the event at the end of the mailbox and makes the thread ready if it waits for one.
     */
    public void putEvent(Event event) {
        boolean wake;
        synchronized (lock) {
            mailbox.addLast(event);
            // waiting is cleared here, so only the first event after a wait makes the thread
            // ready.
            wake = waiting;
            waiting = false;
        }
        if (wake && scheduler != null) {
            scheduler.makeReady(this);
        }
    }

    /**
     * Lets the other ready threads run; the thread goes on after them.
     */
    public void yield() {
        // The thread is made ready before it parks, so it queues behind the threads that are
        // already ready.
        scheduler.makeReady(this);
        park();
    }

    /**
     * Ends the thread. On the running thread it does not return. Another thread that has run
     * unwinds the next time the scheduler attaches it, so it never runs beside the caller; one
     * that has not run yet is never attached, and its coroutine is interrupted when a PalcomThread
     * calls (Coroutine accepts that only from coroutines).
     */
    public void terminate() {
        synchronized (lock) {
            terminated = true;
            period = 0;
            ioChannel = null;
        }
        if (scheduler != null && scheduler.currentThread() == this) {
            super.terminate();
        }
        // A started thread sits suspended in park. Queuing it lets park see terminated and unwind.
        if (started) {
            scheduler.unwind(this);
        }
        else {
            if (scheduler != null) {
                scheduler.remove(this);
            }
            if (PalcomScheduler.inCoroutine()) {
                super.terminate();
            }
        }
    }

    /**
     * Delivers a PeriodicEvent every ms milliseconds from now on; enabling again restarts the
     * period.
     */
    public void enablePeriodicEvents(long ms) {
        synchronized (lock) {
            period = ms;
            // Example: time 5000 and ms 200 give the first tick at 5200.
            nextTick = ist.palcom.base.System.instance().time() + (int) ms;
        }
    }

    public void disablePeriodicEvents() {
        synchronized (lock) {
            period = 0;
        }
    }

    /**
     * Delivers one IOAvailableEvent when the channel has data, or one IOTimeoutEvent if timeout ms
     * pass first (a negative timeout never falls). It replaces a watch set before.
     */
    public void enableIOEvent(Channel channel, int timeout) {
        synchronized (lock) {
            ioChannel = channel;
            // A negative timeout sets no deadline, so only data can fire the watch.
            ioTimed = timeout >= 0;
            ioDeadline = ist.palcom.base.System.instance().time() + timeout;
        }
    }

    public void disableIOEvents() {
        synchronized (lock) {
            ioChannel = null;
        }
    }

    /** Gives control back to the scheduler until something makes this thread ready. */
    void park() {
        // parked must be set before suspend so that the scheduler keeps this thread in threads.
        parked = true;
        suspend();
        // If the thread was terminated while suspended, it unwinds here instead of going on.
        if (terminated) {
            super.terminate();
        }
    }
}
