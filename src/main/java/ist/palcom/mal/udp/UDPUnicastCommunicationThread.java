package ist.palcom.mal.udp;

import ist.palcom.base.networking.DatagramSocket;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;

/**
 * <p>
 * Title: UDPUnicastCommunicationThread
 * </p>
 * <p>
 * Description: UDPCommunicationThread for sending unicast messages.
 * </p>
 */

public class UDPUnicastCommunicationThread extends UDPCommunicationThread {

    /**
     * Constructs a UDPUnicastCommunicationThread
     * 
     * @param scheduler
     *        the scheduler to use
     * @param messageReceiver
     *        the destination to send the MessageArrayWithURLEvents to
     * @throws IOException
     *         if the DatagramSocket encountered an error
     */
    public UDPUnicastCommunicationThread(PalcomScheduler scheduler, PalcomThread messageReceiver) throws IOException {
        // A DatagramSocket built with no port binds a free local port, so each unicast thread gets
        // a different one.
        super(scheduler, messageReceiver, new DatagramSocket());
    }

    /**
     * Gets the IP address ane port as URL
     * 
     * @return the URL suitable for communication with this thread
     */
    public URL getURL() {
        // The URL is built fresh on each call from the local address and the socket's port, so
        // equal results are equal URLs, not the same object.
        return new URL(URL_PREFIX + DatagramSocket.getLocalAddress() + ":" + socket.getPort());
    }

}
