package ist.palcom.palcomthreads;

import ist.palcom.base.Channel;
import ist.palcom.base.Coroutine;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs PalcomThreads one at a time on the Java thread that calls run(), in the order they become
 * ready. When none is ready it waits, through base.System, for the nearest timer or for data on a
 * watched channel, and posts the matching event to the thread that asked for it.
 */
public class PalcomScheduler {

    /**
     * The longest wait without looking at the ready queue, so threads made ready or terminated by
     * other Java threads are noticed.
     */
    private static final int MAX_WAIT = 100;

    /**
     * Ready threads in FIFO order. makeReady adds a thread only if it is not already queued, so
     * each thread appears at most once.
     */
    private final LinkedList ready = new LinkedList();
    /** Every scheduled thread whose run() has not ended. */
    private final ArrayList threads = new ArrayList();
    private PalcomThread current;

    /**
     * Makes the thread ready; its run() starts when run() gets to it.
     */
    public synchronized void scheduleThread(PalcomThread thread) {
        // Scheduling a thread twice is ignored, so it is never listed or queued twice.
        if (threads.contains(thread)) {
            return;
        }
        thread.scheduler = this;
        threads.add(thread);
        makeReady(thread);
    }

    /**
     * Runs the threads until none is ready and none has a timer or an IO watch enabled. Threads
     * still waiting then are left as they are.
     */
    public void run() {
        while (true) {
            // A non-blocking poll comes first, so timers and IO that are already due post their
            // events before the next thread is picked.
            poll(false);
            PalcomThread thread;
            synchronized (this) {
                thread = (PalcomThread) ready.poll();
                current = thread;
            }
            if (thread != null) {
                // parked is cleared before attach. If it is set again afterwards, the thread
                // suspended and stays scheduled. If not, its run() ended and it is dropped.
                thread.parked = false;
                thread.started = true;
                thread.attach();
                synchronized (this) {
                    current = null;
                    if (!thread.parked) {
                        threads.remove(thread);
                    }
                }
            }
            else if (!poll(true)) {
                return;
            }
        }
    }

    /**
     * Posts the due periodic events and the IO events of the watched channels; with wait set it
     * first waits until one is due or MAX_WAIT has passed. Returns false if nothing is armed.
     */
    private boolean poll(boolean wait) {
        ist.palcom.base.System system = ist.palcom.base.System.instance();
        Object[] all;
        synchronized (this) {
            // This works on a snapshot, so the events below are posted without holding the
            // scheduler lock; putEvent and makeReady take locks of their own.
            all = threads.toArray();
        }
        Channel[] channels = new Channel[all.length];
        int[] results = new int[all.length];
        int now = system.time();
        int timeout = MAX_WAIT;
        boolean armed = false;
        for (int i = 0; i < all.length; i++) {
            PalcomThread t = (PalcomThread) all[i];
            synchronized (t.lock) {
                if (t.period > 0) {
                    armed = true;
                    // Times are compared by difference, so this stays correct when the int clock
                    // wraps. A timer already due gives a timeout of zero or less, which makes the
                    // code below use selectNow instead of blocking.
                    timeout = Math.min(timeout, t.nextTick - now);
                }
                if (t.ioChannel != null) {
                    armed = true;
                    channels[i] = t.ioChannel;
                    if (t.ioTimed) {
                        timeout = Math.min(timeout, t.ioDeadline - now);
                    }
                }
            }
        }
        if (wait && !armed) {
            return false;
        }
        int n = 0;
        Channel[] watched = new Channel[all.length];
        for (int i = 0; i < all.length; i++) {
            if (channels[i] != null) {
                watched[n++] = channels[i];
            }
        }
        int[] available = new int[n];
        // A timeout of zero or less means something is already due, so the call must not block.
        if (wait && timeout > 0) {
            system.select(watched, n, available, timeout);
        }
        else {
            system.selectNow(watched, n, available);
        }
        now = system.time();
        int j = 0;
        for (int i = 0; i < all.length; i++) {
            PalcomThread t = (PalcomThread) all[i];
            Event event = null;
            boolean tick = false;
            synchronized (t.lock) {
                // The watch may have been replaced or disabled during the select. An event goes
                // out only if the same channel is still watched.
                if (channels[i] != null && t.ioChannel == channels[i]) {
                    // available is indexed by position in watched, which is why j advances for
                    // every watched slot, whether or not an event fires.
                    if (available[j] == 1) {
                        event = new IOAvailableEvent();
                    }
                    else if (t.ioTimed && t.ioDeadline - now <= 0) {
                        event = new IOTimeoutEvent();
                    }
                    if (event != null) {
                        // IO watches fire once. The watch is cleared with its event.
                        t.ioChannel = null;
                    }
                }
                if (t.period > 0 && t.nextTick - now <= 0) {
                    tick = true;
                    // The next tick advances from the previous one, so ticks do not drift. If a
                    // whole period was missed, it restarts from now instead of firing again at
                    // once. Example: period 100, nextTick 1000, now 1250: 1100 is still past, so
                    // nextTick becomes 1350.
                    t.nextTick += (int) t.period;
                    if (t.nextTick - now <= 0) {
                        t.nextTick = now + (int) t.period;
                    }
                }
            }
            if (channels[i] != null) {
                j++;
            }
            if (event != null) {
                t.putEvent(event);
            }
            if (tick) {
                t.putEvent(new PeriodicEvent());
            }
        }
        return armed;
    }

    /**
     * Ends the thread, as its terminate() does.
     */
    public void kill(PalcomThread thread) {
        thread.terminate();
    }

    /**
     * Returns false if the thread has ended or is terminated, so callers can wake another instead.
     */
    synchronized boolean makeReady(PalcomThread thread) {
        // A false result lets wakeOne pass the wake-up to the next waiter.
        if (thread.terminated || !threads.contains(thread)) {
            return false;
        }
        if (!ready.contains(thread)) {
            ready.addLast(thread);
        }
        return true;
    }

    /** Makes a terminated thread ready once more, so it unwinds when attached. */
    synchronized void unwind(PalcomThread thread) {
        // Unlike makeReady, this ignores terminated, so a terminated thread still gets attached
        // once to unwind.
        if (threads.contains(thread) && !ready.contains(thread)) {
            ready.addLast(thread);
        }
    }

    synchronized void remove(PalcomThread thread) {
        ready.remove(thread);
        threads.remove(thread);
    }

    /**
     * Makes the first thread of the queue (guarded by lock) that can run ready; returns false when
     * none could.
     */
    static boolean wakeOne(PalcomScheduler scheduler, LinkedList queue, Object lock) {
        // The loop skips waiters that ended or were terminated, so a wake-up is not lost on them.
        while (true) {
            PalcomThread thread;
            synchronized (lock) {
                thread = (PalcomThread) queue.poll();
            }
            if (thread == null) {
                return false;
            }
            if (scheduler.makeReady(thread)) {
                return true;
            }
        }
    }

    /**
     * The PalcomThread making the call, or null when a plain Java thread calls.
     */
    synchronized PalcomThread currentThread() {
        return inCoroutine() ? current : null;
    }

    static boolean inCoroutine() {
        // A Java thread counts as a PalcomThread only if its class is nested in Coroutine.
        return Thread.currentThread().getClass().getEnclosingClass() == Coroutine.class;
    }

    /**
     * Blocks the caller (a PalcomThread, or else a plain Java thread) until it is made ready; a
     * plain Java thread just waits a moment and must check again.
     */
    static void pause(Object caller) {
        if (caller instanceof PalcomThread) {
            ((PalcomThread) caller).park();
        }
        else {
            // A plain Java thread is never queued, so it polls every 10 ms.
            ist.palcom.base.System.instance().sleep(10);
        }
    }

    Object caller() {
        PalcomThread thread = currentThread();
        return thread != null ? thread : (Object) Thread.currentThread();
    }
}
