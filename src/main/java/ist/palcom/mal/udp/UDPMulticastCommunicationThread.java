package ist.palcom.mal.udp;

import ist.palcom.base.networking.MulticastSocket;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;

/**
 * <p>
 * Title: UDPMulticastCommunicationThread
 * </p>
 * <p>
 * Description: UDPCommunicationThread with a multicast address and port.
 * </p>
 */

public class UDPMulticastCommunicationThread extends UDPCommunicationThread {

    /**
     * The multicast address
     */
    private String address;

    /**
     * The URL associated with the address and port
     */
    private URL url;

    /**
     * Constructs a UDPMulticastCommunicationThread
     * 
     * @param scheduler
     *        the scheduler to use
     * @param distributor
     *        the destination for the MessageArrayWithURLEvent
     * @param address
     *        the multicast address of the communication
     * @param port
     *        the port used
     * @throws IOException
     *         if the MulticastSocket encountered an error
     */
    public UDPMulticastCommunicationThread(PalcomScheduler scheduler, PalcomThread distributor, String address,
            int port) throws IOException {
        // The socket binds the given port on construction; joining the group happens afterwards
        // and only for multicast addresses.
        super(scheduler, distributor, new MulticastSocket(port));
        this.address = address;
        // The URL keeps the address and port as given, so it matches the key under which the
        // manager registered this thread.
        this.url = new URL(URL_PREFIX + address + ":" + port);
        if (UDPMediaManager.isIPMulticast(address)) {
            ((MulticastSocket) socket).joinGroup(address);
        }

    }

    /**
     * Teardown the socket
     */
    protected void tearDown() {
        // A broadcast address never joined a group, so only multicast addresses leave one; the
        // same test is applied on both sides.
        try {
            if (UDPMediaManager.isIPMulticast(address)) {
                ((MulticastSocket) socket).leaveGroup(address);
            }
            // If leaveGroup throws, this close is skipped and the exception is swallowed, leaving
            // the socket open.
            super.tearDown();
        } catch (IOException e) {
        }
    }

    /**
     * Gets the address and port as URL
     * 
     * @return the URL associated with the thread
     */
    public URL getURL() {
        return url;
    }

}
