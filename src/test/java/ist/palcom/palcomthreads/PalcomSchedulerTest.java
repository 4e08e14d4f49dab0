/*
 * Checks PalcomScheduler's cooperative threads. Scheduled threads run one at a time in schedule
 * order, and the order of their steps is recorded in the shared trace list, which is compared
 * after scheduler.run returns. The tests cover yield, which sends a thread to the back of the
 * queue. They also cover Semaphore and Monitor conditions, events put into a waiting thread,
 * periodic and I/O events, a thread that throws, and terminate called on a blocked or looping
 * thread.
 */
package ist.palcom.palcomthreads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.base.networking.DatagramPacket;
import ist.palcom.base.networking.DatagramSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PalcomSchedulerTest {

    /**
     * A plain list. All adds happen inside scheduler threads, which run one at a time.
     */
    private final List trace = new ArrayList();
    private final PalcomScheduler scheduler = new PalcomScheduler();

    /** A thread that adds its name to the trace, yields, and adds it again. */
    private PalcomThread yielder(final String name) {
        return new PalcomPriorityThread() {
            public void run() {
                trace.add(name);
                // Worked: a, b and c each add their name, then queue behind the others, so the
                // second round repeats a, b, c.
                yield();
                trace.add(name);
            }
        };
    }

    private void assertTrace(String... expected) {
        assertEquals(Arrays.asList(expected), trace);
    }

    @Test(timeout = 5000)
    public void threadsRunInScheduleOrderAndYieldGoesToTheBack() {
        scheduler.scheduleThread(yielder("a"));
        scheduler.scheduleThread(yielder("b"));
        scheduler.scheduleThread(yielder("c"));
        scheduler.run();
        assertTrace("a", "b", "c", "a", "b", "c");
    }

    @Test(timeout = 5000)
    public void giveCauseOneCauseAllAndPutEventWakeWaiters() {
        // The taker blocks at take until give is called, as the trace shows "given" ahead of
        // "taken".
        final Semaphore semaphore = new Semaphore(scheduler);
        class Box extends Monitor {
            int value;
            Condition changed = new Condition();
            Box() {
                super(scheduler);
            }
            void waitFor(int wanted, String name) {
                enterMonitor();
                try {
                    // The loop re-checks the value after each wake-up, so a waiter woken before
                    // the value is high enough would wait again.
                    while (value < wanted) {
                        changed.await();
                    }
                    trace.add(name);
                } finally {
                    exitMonitor();
                }
            }
            void set(int newValue, boolean all) {
                enterMonitor();
                value = newValue;
                if (all) {
                    changed.causeAll();
                } else {
                    changed.causeOne();
                }
                exitMonitor();
            }
        }
        final Box box = new Box();
        final PalcomThread mailbox = new PalcomPriorityThread() {
            public void run() {
                waitEvent();
                trace.add("event");
            }
        };
        scheduler.scheduleThread(mailbox);
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                semaphore.take();
                trace.add("taken");
            }
        });
        for (int i = 1; i <= 2; i++) {
            final String name = "waiter" + i;
            scheduler.scheduleThread(new PalcomPriorityThread() {
                public void run() {
                    box.waitFor(2, name);
                }
            });
        }
        // Worked: the first four threads block (mailbox on its event, taker on the semaphore, both
        // waiters with value 0). This thread wakes all of them, but none runs until its yield. So
        // "given" comes first, then "event", "taken" and "waiter1", woken by causeOne. waiter2
        // runs only after causeAll.
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                mailbox.putEvent(new Event());
                semaphore.give();
                trace.add("given");
                box.set(2, false);
                yield();
                box.set(2, true);
            }
        });
        scheduler.run();
        assertTrace("given", "event", "taken", "waiter1", "waiter2");
    }

    @Test(timeout = 5000)
    public void periodicEventsAreDeliveredUntilDisabled() {
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                // Every 20 ms; the thread asks for three events and each must be a PeriodicEvent.
                enablePeriodicEvents(20);
                for (int i = 0; i < 3; i++) {
                    trace.add(waitEvent() instanceof PeriodicEvent ? "tick" : "other");
                }
                disablePeriodicEvents();
            }
        });
        scheduler.run();
        assertTrace("tick", "tick", "tick");
    }

    @Test(timeout = 5000)
    public void ioEventIsAvailableOnDataAndTimesOutWithout() throws IOException {
        // A fixed local port, 15791, which must be free for the test to run.
        final DatagramSocket socket = new DatagramSocket(15791);
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                try {
                    // 200 ms with no datagram yields IOTimeoutEvent. The re-armed wait of 2000 ms
                    // then sees the datagram sent next as IOAvailableEvent.
                    enableIOEvent(socket, 200);
                    trace.add(waitEvent().getClass().getSimpleName());
                    enableIOEvent(socket, 2000);
                    DatagramSocket sender = new DatagramSocket();
                    sender.send(new DatagramPacket("hi".getBytes(), "127.0.0.1", 15791));
                    sender.close();
                    trace.add(waitEvent().getClass().getSimpleName());
                    // The event only signals that data is there; the datagram is still read with
                    // receive.
                    trace.add(new String(socket.receive(1024).getData()));
                } catch (IOException e) {
                    trace.add(e.toString());
                }
                socket.close();
            }
        });
        scheduler.run();
        assertTrace("IOTimeoutEvent", "IOAvailableEvent", "hi");
    }

    @Test(timeout = 5000)
    public void runReturnsWhenOnlyUnarmedWaitersAreLeft() {
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                // The exception ends only this thread; the next thread still runs.
                throw new IllegalStateException("a thread that fails ends alone");
            }
        });
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                trace.add("waiting");
                // Nothing can wake this wait, so run returns with the thread parked and "never" is
                // not recorded.
                waitEvent();
                trace.add("never");
            }
        });
        scheduler.run();
        assertTrace("waiting");
    }

    @Test(timeout = 5000)
    public void terminateFromAPlainJavaThreadStopsTheThread() throws InterruptedException {
        // Loops forever on 10 ms ticks; only terminate can end it. The isEmpty check records a
        // single "tick".
        final PalcomThread ticker = new PalcomPriorityThread() {
            public void run() {
                enablePeriodicEvents(10);
                while (true) {
                    waitEvent();
                    if (trace.isEmpty()) {
                        trace.add("tick");
                    }
                }
            }
        };
        scheduler.scheduleThread(ticker);
        // The scheduler runs on a plain Java thread so that the JUnit thread can call terminate
        // from outside it.
        Thread runner = new Thread() {
            public void run() {
                scheduler.run();
            }
        };
        runner.start();
        // Waits for the first tick, so the ticker is inside its loop before it is terminated.
        while (trace.isEmpty()) {
            Thread.sleep(10);
        }
        ticker.terminate();
        runner.join(2000);
        // run must return within the two-second join once the only thread is terminated.
        assertTrue(!runner.isAlive());
    }

    @Test(timeout = 5000)
    public void aTerminatedWaiterUnwindsAloneAndIsSkippedByCauseOne() {
        // Worked: first and second both block in await. The third thread terminates first, so
        // first unwinds through finally, recording "first leaves" but never "first". causeOne then
        // passes over it and wakes second, which records "second" and "second leaves".
        class Gate extends Monitor {
            Condition open = new Condition();
            Gate() {
                super(scheduler);
            }
            void pass(String name) {
                enterMonitor();
                try {
                    open.await();
                    trace.add(name);
                } finally {
                    trace.add(name + " leaves");
                    exitMonitor();
                }
            }
            void openOne() {
                enterMonitor();
                open.causeOne();
                exitMonitor();
            }
        }
        final Gate gate = new Gate();
        final PalcomThread first = new PalcomPriorityThread() {
            public void run() {
                gate.pass("first");
            }
        };
        scheduler.scheduleThread(first);
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                gate.pass("second");
            }
        });
        scheduler.scheduleThread(new PalcomPriorityThread() {
            public void run() {
                first.terminate();
                trace.add("terminated");
                gate.openOne();
            }
        });
        scheduler.run();
        // "terminated" precedes "first leaves": the terminated waiter unwinds only after the
        // thread that terminated it gives up control.
        assertTrace("terminated", "first leaves", "second", "second leaves");
    }
}
