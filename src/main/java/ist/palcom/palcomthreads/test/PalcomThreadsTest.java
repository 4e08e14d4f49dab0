/*
 * Runs a fixed series of hand-checked tests of the cooperative thread library, printing messages
 * whose order shows whether each feature works. Each test builds its own scheduler, registers
 * anonymous threads with scheduleThread, and then calls run(), so no scheduler or thread state
 * carries over between tests. Threads coordinate only through what the test hands them: a
 * semaphore, a monitor, another thread's mailbox, timer events or socket events. The I/O test also
 * relies on real time, pairing a sender that waits on one-second ticks with a receiver that waits
 * with timeouts.
 */
package ist.palcom.palcomthreads.test;

import ist.palcom.base.networking.DatagramPacket;
import ist.palcom.base.networking.DatagramSocket;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.IOAvailableEvent;
import ist.palcom.palcomthreads.IOTimeoutEvent;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.Semaphore;

import java.io.IOException;

public class PalcomThreadsTest {

    /**
     * Tests run one after another on the calling Java thread, so each one starts only after the
     * previous test's scheduler.run() has returned.
     */
    public static void main(String[] args) {
        PalcomThreadsTest t = new PalcomThreadsTest();

        t.testPlainRunMethod();
        System.out.println();
        t.testYield();
        System.out.println();
        t.testSemaphore();
        System.out.println();
        t.testMonitor();
        System.out.println();
        t.testMailbox();
        System.out.println();
        t.testPeriodicEvents();
        System.out.println();
        t.testTerminateOwnThread();
        System.out.println();
        t.testTerminateOtherThread();
        System.out.println();
        t.testIOEvent();
        System.out.println();
    }

    private void testPlainRunMethod() {
        System.out.println("--- testPlainRunMethod ---");
        // A fresh scheduler per test keeps threads from earlier tests from running here.
        PalcomScheduler scheduler = new PalcomScheduler();

        PalcomThread t1 = new PalcomPriorityThread() {
            public void run() {
                System.out.println("Done.");
            }
        };
        // Threads are registered first and only begin running when scheduler.run() is called
        // below.
        scheduler.scheduleThread(t1);

        scheduler.run();
    }

    private void testYield() {
        System.out.println("--- testYield ---");
        PalcomScheduler scheduler = new PalcomScheduler();

        PalcomThread t1 = new PalcomPriorityThread() {
            public void run() {
                System.out.println("t1 - 1");
                // If yield hands control to other scheduled threads, t2's lines appear between
                // t1's numbered lines instead of after all of them.
                yield();
                System.out.println("t1 - 2");
                yield();
                System.out.println("t1 - 3");
                System.out.println("t1 done.");
            }
        };
        scheduler.scheduleThread(t1);

        PalcomThread t2 = new PalcomPriorityThread() {
            public void run() {
                System.out.println("t2 - 1");
                yield();
                System.out.println("t2 - 2");
                System.out.println("t2 done.");
            }
        };
        scheduler.scheduleThread(t2);

        scheduler.run();
    }

    private void testSemaphore() {
        System.out.println("--- testSemaphore ---");
        PalcomScheduler scheduler = new PalcomScheduler();

        // The consumer is scheduled before the producer, so if threads start in that order, take()
        // runs before any give() and must wait for the producer.
        final Semaphore semaphore = new Semaphore(scheduler);

        PalcomThread consumer = new PalcomPriorityThread() {
            public void run() {
                System.out.println("Consumer wants to consume.");
                semaphore.take();
                System.out.println("Consumer consumes now.");
                System.out.println("Consumer done.");
            }
        };
        scheduler.scheduleThread(consumer);

        PalcomThread producer = new PalcomPriorityThread() {
            public void run() {
                System.out.println("Producer produces now.");
                semaphore.give();
                System.out.println("Producer done.");
            }
        };
        scheduler.scheduleThread(producer);

        scheduler.run();
    }

    private void testMonitor() {
        System.out.println("--- testMonitor ---");
        final PalcomScheduler scheduler = new PalcomScheduler();

        class ConsumerProducerMonitor extends Monitor {

            /**
             * Zero means no value is available, so produce(0) would not wake a waiting consumer.
             * For example, produce(1) sets it to 1, and consume prints 1 and resets it to 0.
             */
            private int value = 0;

            public ConsumerProducerMonitor(PalcomScheduler scheduler) {
                super(scheduler);
            }

            /**
             * The field initializer runs after the super(scheduler) call, so the condition exists
             * before any monitor method can use it.
             */
            private Condition valueAvailable = new Condition();

            void produce(int newValue) {
                enterMonitor();
                try {
                    System.out.println("Producer produces " + newValue + ".");
                    value = newValue;
                    // causeAll wakes every waiter, and each woken consumer rechecks value in its
                    // while loop.
                    valueAvailable.causeAll();
                } finally {
                    // Leaving the monitor in finally releases it even if printing or signalling
                    // throws.
                    exitMonitor();
                }
            }

            void consume() {
                enterMonitor();
                try {
                    // A loop rather than an if makes a woken consumer wait again if value is still
                    // zero when it resumes.
                    while (value == 0) {
                        valueAvailable.await();
                    }
                    System.out.println("Consumer consumes " + value + ".");
                    value = 0;
                } finally {
                    exitMonitor();
                }
            }

        }

        // Declared final so the anonymous consumer and producer threads can capture it.
        final ConsumerProducerMonitor monitor = new ConsumerProducerMonitor(
                scheduler);

        PalcomThread consumer = new PalcomPriorityThread() {
            public void run() {
                System.out.println("Consumer wants to consume.");
                monitor.consume();
                System.out.println("Consumer done.");
            }
        };
        scheduler.scheduleThread(consumer);

        PalcomThread producer = new PalcomPriorityThread() {
            public void run() {
                monitor.produce(1);
                System.out.println("Producer done.");
            }
        };
        scheduler.scheduleThread(producer);

        scheduler.run();
    }

    private void testMailbox() {
        System.out.println("--- testMailbox ---");
        PalcomScheduler scheduler = new PalcomScheduler();

        // Final because the producer's anonymous class calls putEvent on it.
        final PalcomThread consumer = new PalcomPriorityThread() {
            public void run() {
                System.out.println("Consumer will wait for an event.");
                // Blocks this thread until an event reaches its mailbox; the returned event is
                // ignored here.
                waitEvent();
                System.out.println("Consumer got an event.");
                System.out.println("Consumer done.");
            }
        };
        scheduler.scheduleThread(consumer);

        PalcomThread producer = new PalcomPriorityThread() {
            public void run() {
                Event event = new Event();
                System.out
                        .println("Producer will send an event to the consumer.");
                // Places the event in the consumer's mailbox, which lets the consumer's waitEvent
                // return.
                consumer.putEvent(event);
                System.out.println("Producer done.");
            }
        };
        scheduler.scheduleThread(producer);

        scheduler.run();
    }

    private void testPeriodicEvents() {
        System.out.println("--- testPeriodicEvents ---");
        PalcomScheduler scheduler = new PalcomScheduler();

        PalcomThread thread = new PalcomPriorityThread() {
            public void run() {
                int seconds = 0;
                // One event is queued every 1000 ms, and each waitEvent takes one. seconds goes 0
                // to 1 to 2 to 3, printing "1 second(s)" through "3 second(s)", and then the loop
                // ends.
                enablePeriodicEvents(1000);
                while (seconds < 3) {
                    waitEvent();
                    seconds++;
                    System.out.println(seconds + " second(s).");
                }
                // Stops the timer so no further ticks are queued after the loop exits.
                disablePeriodicEvents();
                System.out.println("Done.");
            }
        };
        scheduler.scheduleThread(thread);

        scheduler.run();
    }

    private void testTerminateOwnThread() {
        System.out.println("--- testTerminateOwnThread ---");
        PalcomScheduler scheduler = new PalcomScheduler();

        PalcomThread thread = new PalcomPriorityThread() {
            public void run() {
                // The loop ends only if terminate stops the calling thread, which the message
                // relies on.
                while (true) {
                    System.out
                            .println("About to call terminate from within an "
                                    + "eternal loop. If this message is seen more "
                                    + "than once, terminate on one's own thread "
                                    + "does not work.");
                    this.terminate();
                }
            }
        };
        scheduler.scheduleThread(thread);

        scheduler.run();
    }

    private void testTerminateOtherThread() {
        System.out.println("--- testTerminateOtherThread ---");
        PalcomScheduler scheduler = new PalcomScheduler();

        final PalcomThread t1 = new PalcomPriorityThread() {
            public void run() {
                while (true) {
                    System.out.println("If this message is seen more than once,"
                            + " terminate on another thread does not work.");
                    // Yielding gives t2 a turn, during which t2 terminates this thread.
                    this.yield();
                }
            }
        };

        PalcomThread t2 = new PalcomPriorityThread() {
            public void run() {
                // Terminates t1 from a different thread while t1 is parked in its yield.
                t1.terminate();
            }
        };

        // t1 is registered first so it prints once and yields before t2 runs.
        scheduler.scheduleThread(t1);
        scheduler.scheduleThread(t2);

        scheduler.run();
    }

    private void testIOEvent() {
        System.out.println("--- testIOEvent ---");
        PalcomScheduler scheduler = new PalcomScheduler();
        // The consumer binds this port, and the producer sends to the same number on localhost.
        final int port = 15790;

        PalcomThread consumer = new PalcomPriorityThread() {
            public void run() {
                Event event;

                try {
                    DatagramSocket socket = new DatagramSocket(port);
                    // enable an IO event
                    System.out
                            .println("Consumer will wait three seconds for an IO event.");
                    // Asks for one event on the socket: waitEvent then returns an IOAvailableEvent
                    // when data arrives, or an IOTimeoutEvent once 3000 ms pass.
                    enableIOEvent(socket, 3000);
                    event = waitEvent();
                    if (event instanceof IOAvailableEvent) {
                        // receiving is now a nonblocking operation
                        DatagramPacket packet = socket.receive(1024);
                        System.out.print("Consumer received ");
                        byte[] data = packet.getData();
                        // Only the first getLength() bytes of the buffer are converted, which
                        // excludes any unused space.
                        System.out.print(new String(data, 0, packet.getLength()));
                        System.out.println(".");
                    }
                    else if (event instanceof IOTimeoutEvent) {
                        System.out.println("Error: I/O timed out.");
                    }
                    // the socket will be active for half a second more
                    System.out
                            .println("Consumer will wait half a second for another IO event.");
                    // The producer's first send comes about one second in and its second about one
                    // second later, so this 500 ms window ends near the 1.5 second mark with no
                    // data, and a timeout is expected.
                    enableIOEvent(socket, 500);
                    event = waitEvent();
                    if (event instanceof IOTimeoutEvent) {
                        System.out.println("I/O timed out, as expected.");
                    }
                    else if (event instanceof IOAvailableEvent) {
                        System.out.println("Error: I/O should have timed out.");
                    }
                    // Turns off I/O events before the socket is closed.
                    disableIOEvents();
                    socket.close();
                    System.out.println("Consumer done.");
                }
                catch (IOException e) {
                    System.out.println("Error: I/O: " + e);
                }
            }
        };
        scheduler.scheduleThread(consumer);

        PalcomThread producer = new PalcomPriorityThread() {
            public void run() {
                DatagramSocket socket;
                DatagramPacket packet;
                byte[] data;

                try {
                    System.out.println("Producer will wait for one second.");
                    // The one-second periodic timer serves as a delay: the first waitEvent returns
                    // after one tick, and the later waitEvent waits for the next tick.
                    enablePeriodicEvents(1000);
                    waitEvent();
                    System.out
                            .println("Producer will send a packet to the consumer.");
                    socket = new DatagramSocket();
                    data = new byte[] { 'd', 'a', 't', 'a' };
                    // Sends the four bytes to the consumer's port on the local host.
                    packet = new DatagramPacket(data, "localhost", 15790);
                    socket.send(packet);
                    System.out.println("Producer will wait for one more second.");
                    waitEvent();
                    System.out
                            .println("Producer will send another packet to the consumer.");
                    socket.send(packet);
                    // Stops the timer before closing the socket and finishing, so no ticks are
                    // left queued for this thread.
                    disablePeriodicEvents();
                    socket.close();
                    System.out.println("Producer done.");
                }
                catch (IOException e) {
                    System.out.println("Error: " + e);
                }
            }
        };
        scheduler.scheduleThread(producer);

        scheduler.run();
    }


}
