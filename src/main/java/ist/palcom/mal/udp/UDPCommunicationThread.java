package ist.palcom.mal.udp;

import ist.palcom.base.networking.DatagramPacket;
import ist.palcom.base.networking.DatagramSocket;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.CommunicationThread;
import ist.palcom.mal.MALErrorEvent;
import ist.palcom.mal.MessageArrayWithURLEvent;
import ist.palcom.mal.StopEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.IOAvailableEvent;
import ist.palcom.palcomthreads.IOTimeoutEvent;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;

/**
 * <p>
 * Title: UDPCommunicationThread
 * </p>
 * <p>
 * Description: An abstract base class for the communication part of UDP communicaiton.
 * The thread encapsulates SocketIOThread, handles the MessageArrayEvents,
 * - creates appropriate MessageArrayWithURLEvents and sends them to the MALHandlerThread.
 * </p>
 */

public abstract class UDPCommunicationThread extends CommunicationThread {

    /**
     * The URL prefix that indicates non-core udp communication
     */
    protected static final String URL_PREFIX = "datagram://";

    /**
     * The Socket used for communication
     */
    protected DatagramSocket socket;

    /**
     * The PalcomScheduler to used for scheduling
     */
    private PalcomScheduler scheduler;

    /**
     * The destination for the MessageArrayWithURLEvent
     */
    private PalcomThread distributor;

    /**
     * Constructs an UDPCommunicationThread
     * 
     * @param scheduler
     *        the Scheduler to use
     * @param distributor
     *        PalcomThread accepting MessageArrayWithURLEvent (usually the MALHandlerThread)
     * @param socket
     *        the Socket to use for communication
     */

    protected UDPCommunicationThread(PalcomScheduler scheduler, PalcomThread distributor, DatagramSocket socket) {
        // The socket is owned by this thread from here on; tearDown closes it, so callers must not
        // reuse it after a StopEvent.
        this.socket = socket;
        this.scheduler = scheduler;
        this.distributor = distributor;
    }

    /**
     * The extension code to teardown the Thread
     */
    protected void tearDown() {
        socket.close();
    }

    public int getReceiveBufferSize() throws IOException {
        return socket.getReceiveBufferSize();
    }

    public int getSendBufferSize() throws IOException {
        return socket.getSendBufferSize();
    }

    public void setReceiveBufferSize(int size) throws IOException {
        socket.setReceiveBufferSize(size);
    }

    public void setSendBufferSize(int size) throws IOException {
        socket.setSendBufferSize(size);
    }

    /**
     * Gets the URL of the thread's socket
     */
    public abstract URL getURL();

    /**
     * Implements the PalcomEventLoop by (a) handling IOTimeoutEvents, IOAvailableEvents and
     * StopEvents from the SocketIOThread and (b) MessageArrayWithURLEvents from the MALHandlerThread
     */
    public void run() {
        // Timeout in the units enableIOEvent expects; the same value is used every time the read
        // is re-armed.
        int timeout = 1000;
        // Arms the first read before the loop; without it no IOAvailableEvent or IOTimeoutEvent
        // would ever arrive.
        enableIOEvent(socket, timeout);
        while (true) {
            Event event = waitEvent();

            if (event instanceof IOAvailableEvent) {
                // A message was received by the SocketIOThread
                try {
                    // The read size is the socket's current receive buffer size, so a datagram
                    // larger than that buffer is cut to it.
                    DatagramPacket packet = socket.receive(getReceiveBufferSize());
                    URL senderURL = new URL(URL_PREFIX + packet.getAddress() + ":" + packet.getPort());
                    // Incoming data is dropped when no distributor was given, but the read is
                    // still re-armed below.
                    if (distributor != null) {
                        distributor.putEvent(new MessageArrayWithURLEvent(packet.getData(), senderURL));
                    }

                    // restart read thread
                    enableIOEvent(socket, timeout);
                } catch (IOException e) {
                    // When receive fails the read is not re-armed, so this thread receives nothing
                    // further until a new IO event is enabled.
                    distributor.putEvent(new MALErrorEvent(e));
                }

            }

            else if (event instanceof IOTimeoutEvent) {
                // A read call by the SocketIOThread returned because the socket was not ready
                // This is very unlikely and is only handled gracefully to keep the SocketIOThread
                // working
                enableIOEvent(socket, timeout);
            }

            else if (event instanceof MessageArrayWithURLEvent) {
                // This is the outbound message
                try {
                    MessageArrayWithURLEvent mawue = (MessageArrayWithURLEvent) event;
                    URL receiverURL = mawue.getDeviceURL();
                    byte[] messageData = mawue.getMessageArray();

                    String receiverHost = AbstractMediaManager.getHost(receiverURL);
                    int receiverPort = AbstractMediaManager.getPort(receiverURL);

                    DatagramPacket datagram = new DatagramPacket(messageData, receiverHost, receiverPort);
                    socket.send(datagram);
                } catch (IOException e) {
                    // A failed send is reported and the loop goes on; the message is not retried.
                    distributor.putEvent(new MALErrorEvent(e));
                }
            }

            else if (event instanceof StopEvent) {
                // asked to stop
                tearDown();
                // The socket is closed before the thread terminates, so no event handled after
                // this can use it.
                terminate(); // terminate the thread
            }

        }
    }

}
