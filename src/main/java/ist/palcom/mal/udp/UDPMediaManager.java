package ist.palcom.mal.udp;

import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.CommunicationThread;
import ist.palcom.mal.MALErrorEvent;
import ist.palcom.mal.StopEvent;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URL;

import java.io.IOException;
import java.util.ArrayList;

/**
 * <p>
 * Title: UDPMediaManager
 * </p>
 * <p>
 * Description: Implementation of AbstractMediaManager for the UDPMedia.
 * </p>
 */

public class UDPMediaManager extends AbstractMediaManager {

    /**
     * List of URLs of the ReceivingThreads
     */
    private ArrayList threadURLs = new ArrayList();

    /**
     * The currently registered ReceivingThreads
     */
    private ArrayList threads = new ArrayList();

    /**
     * The URL of the default unicast thread
     */
    private URL defaultUnicastURL;

    /**
     * The default group addresses. Needed for device search in UDPMedia. Broadcast address
     * (255.255.255.255:8031), or the group that the setting palcom.broadcast names.
     */
    private URL[] defaultGroupAddresses = { new URL("palcom:datagram://" + System.getProperty("palcom.broadcast", "255.255.255.255") + ":8031") };

    /**
     * The starting value of the default receive buffer size
     */
    private int defaultReceiveBufferSize = 8192;

    /**
     * The starting value of the default send buffer size
     */
    private int defaultSendBufferSize = 8192;

    /**
     * The suggested send buffer size. Used to store the value between construction of a socket.
     */
    private int suggestedSendBufferSize = 8192;

    /**
     * The suggested receive buffer size. Used to store the value between construction of a socket.
     */
    private int suggestedReceiveBufferSize = 8192;

    /**
     * Constructor: Creates an UDPMediaManager with the given Scheduler and a null distributor
     * 
     * @deprecated
     * @param scheduler
     *        The Scheduler to use
     */
    public UDPMediaManager(PalcomScheduler scheduler) {
        this(scheduler, null);
        System.err.println("Warning: Using deprecated UDPMediaManager constructor");
    }

    /**
     * Constructor: Creates an UDPMediaManager with the given Scheduler
     * 
     * @param scheduler
     *        The Scheduler to use
     */
    public UDPMediaManager(PalcomScheduler scheduler, PalcomThread errorHandler) {
        super(scheduler, errorHandler);
    }

    /**
     * Stop the MediaManager by stopping all registered threads.
     */
    public void stop() {
        // Every registered thread is asked to stop by an event; they close their sockets on their
        // own scheduler turn, not before this method returns.
        for (int i = 0; i < threads.size(); i++) {
            CommunicationThread thread = (CommunicationThread) threads.get(i);
            thread.putEvent(new StopEvent());
        }
        // Both lists are cleared together because they are kept index-aligned: threadURLs.get(i)
        // belongs to threads.get(i).
        threadURLs.clear();
        threads.clear();
        super.stop();
    }

    /**
     * Create a URL suitable for outgoing communication (if the default one does not exist).
     * 
     * @return a URL suitable for outgoing communication
     */
    public URL getDefaultUnicastURL() {
        // The unicast thread is created lazily and only once; if creation fails the URL stays null
        // and the next call tries again.
        if (defaultUnicastURL == null) {
            UDPCommunicationThread defaultUnicastThread;

            // create defaultUnicastThread
            try {
                defaultUnicastThread = new UDPUnicastCommunicationThread(scheduler, distributorThread);
                // Buffer sizes are applied before scheduling so the first receive already uses the
                // chosen size.
                setReceiveBufferSize(defaultUnicastThread);
                setSendBufferSize(defaultUnicastThread);
                scheduler.scheduleThread(defaultUnicastThread);
                // The key is the thread's own local URL, so a later getReceivingThread on this URL
                // finds this thread instead of creating another.
                defaultUnicastURL = defaultUnicastThread.getURL();
                setThread(defaultUnicastURL, defaultUnicastThread);
            } catch (IOException e) {
                raiseErrorEvent(new MALErrorEvent(e));
            }
        }
        return defaultUnicastURL;

    }

    /**
     * Gets the CommunicationThread that receives data from the given URL
     * 
     * @param url
     *        URL to get
     * @return the CommunicationThread associated with the URL. Constructs a new thread of the URL
     *         does not exist
     */
    protected CommunicationThread getReceivingThread(URL url) {
        if (url == null) {
            throw new NullPointerException();
        }
        // Lookups and registrations all use the protocol-specific form, so URLs that differ only
        // in their prefix map to the same thread.
        url = getProtocolSpecificUrl(url);
        
        UDPCommunicationThread thread = null;
        int index = getIndexOfThread(url);
        if (index != -1) {
            thread = (UDPCommunicationThread) threads.get(index);
        } else {
            String protocol = getProtocol(url);
            if (!protocol.equals("datagram")) {
                throw new IllegalArgumentException("Protocol " + protocol + " not supported.");
            }
            String host = getHost(url);
            int port = getPort(url);
            try {
                // either broadcast or unicast
                if (isBroadcast(url)) {
                    // A group socket must bind a known port; -1 means the URL carried none.
                    if (port == -1) {
                        throw new IllegalArgumentException("Port must be given for broadcast URL");
                    }
                    thread = new UDPMulticastCommunicationThread(scheduler, distributorThread, host, port);
                } else {
                    // A non-group URL gets a fresh unicast socket on a port of its own choosing,
                    // not the port in the URL.
                    thread = new UDPUnicastCommunicationThread(scheduler, distributorThread);
                }
                setReceiveBufferSize(thread);
                setSendBufferSize(thread);
                scheduler.scheduleThread(thread);
                setThread(url, thread);
                
            } catch (IOException e) {
                // On failure the error is raised and null is returned, and nothing is registered
                // for the URL.
                raiseErrorEvent(new MALErrorEvent(e));
            }
        }
        return thread;

    }

    /**
     * Removes the receiving thread associated with the URL
     * 
     * @param url
     *        the URL of the thread to remove
     */
    protected void removeReceivingThread(URL url) {
        int index = getIndexOfThread(url);
        if (index != -1) {
            // stop thread and remove him from list
            CommunicationThread thread = (CommunicationThread) threads.get(index);
            // The StopEvent is queued before removal so the thread can still close its socket
            // after it leaves the lists.
            thread.putEvent(new StopEvent());

            threadURLs.remove(index);
            threads.remove(index);
        }
    }

    /**
     * Gets the CommunicationThread that is used to send data to the given URL
     * 
     * @param url
     *        URL to get
     * @return the CommunicationThread associated with the URL.
     */
    protected CommunicationThread getSendingThread(URL url) {
        String protocol = getProtocol(url);
        if (protocol.equals("datagram")) {
            // All datagram sends, whatever the destination, go through the single default unicast
            // thread.
            return getReceivingThread(getDefaultUnicastURL());
        }

        throw new IllegalArgumentException("Protocol of " + url + " not supported.");
    }

    /**
     * Gets the index of the ReceivingThread associated with a URL on the List of URLs of the
     * ReceivingThread
     * 
     * @param url
     *        URL for which to query the index
     * @return the index of the url or -1 if the url is not on the list
     */
    private int getIndexOfThread(URL url) {
        url = getProtocolSpecificUrl(url);
        
        // search the list for the url
        int index = 0;
        // Linear search by equals over the URL list; the first match wins, and setThread keeps
        // URLs unique.
        while ((index < threadURLs.size()) && !threadURLs.get(index).equals(url)) {
            index++;
        }

        // not on the list
        if (index == threadURLs.size()) {
            return -1;
        } else {
            return index;
        }
    }

    /**
     * Add a ReceivingThread to the registered ReceivingThreads
     * 
     * @param url
     *        the associated URL
     * @param thread
     *        the ReceivingThread to add
     */
    private void setThread(URL url, CommunicationThread thread) {
        url = getProtocolSpecificUrl(url);
        int index = getIndexOfThread(url);
        if (index == -1) {
            threadURLs.add(url);
            threads.add(thread);
        } else {
            // An existing URL gets its thread replaced; the old thread is not stopped here.
            threads.set(index, thread);
        }
    }

    /**
     * Determines if the URL is a multicast address or a limited broadcast address
     * 
     * @param url
     *        the URL to determine
     * @return true if address is multicast or broadcast address
     */
    protected boolean isBroadcast(URL url) {
        if (url == null) {
            throw new NullPointerException();
        }
        url = getProtocolSpecificUrl(url);
        String protocol = getProtocol(url);
        if ("datagram".equals(protocol)) {
            String host = getHost(url);
            return isIPMulticast(host) || isIPBroadcast(host);
        } else {
            return false;
        }
    }

    /**
     * Get the default group addresses, i.e. the multicast or broadcast addresses
     * 
     * @return the default group addresses
     */
    public URL[] getDefaultGroupAddresses() {
        return defaultGroupAddresses;
    }

    /**
     * Returns the default size (in bytes) of the receive buffer for sockets created by UDPMedia
     * 
     * @return the default size of the receive buffer or 0 if standard receive size is used
     */
    public int getDefaultReceiveBufferSize() {
        return defaultReceiveBufferSize;
    }

    /**
     * Returns the default size (in bytes) of the send buffer for sockets created by UDPMedia
     * 
     * @return the default size of the send buffer or 0 if standard send size is used
     */
    public int getSendBufferSize() {
        return defaultSendBufferSize;
    }

    /**
     * Suggest to UDPMedia a value for the size of the receive buffer (in bytes) for the next sockets
     * to be created.
     * 
     * @param size
     *        The suggested size of the receive buffer. 0 indicates use of standard buffer size
     */
    public void suggestReceiveBufferSize(int size) {
        suggestedReceiveBufferSize = size;
    }

    /**
     * Suggest to UDPMedia a value for the size of the send buffer (in bytes) for the next sockets
     * to be created.
     * 
     * @param size
     *        The suggested size of the send buffer. 0 indicates use of standard buffer size
     */
    public void suggestSendBufferSize(int size) {
        suggestedSendBufferSize = size;
    }

    /**
     * Set the receive buffer size of the provided thread to the suggested value.
     * 
     * @param thread
     *        The thread to modify
     * @throws IOException
     *         if the socket fails to set or get the buffer size
     */
    private void setReceiveBufferSize(UDPCommunicationThread thread) throws IOException {
        // Once the socket reports 0 the default stays 0, and from then on suggested sizes are no
        // longer applied.
        if (defaultReceiveBufferSize != 0) {
            thread.setReceiveBufferSize(suggestedReceiveBufferSize);
            // The value the socket actually reports is kept, since it may differ from the
            // suggestion.
            defaultReceiveBufferSize = thread.getReceiveBufferSize();
        }
    }

    /**
     * Set the send buffer size of the provided thread to the suggested value.
     * 
     * @param thread
     *        The thread to modify
     * @throws IOException
     *         if the socket fails to set or get the buffer size
     */
    private void setSendBufferSize(UDPCommunicationThread thread) throws IOException {
        if (defaultSendBufferSize != 0) {
            thread.setSendBufferSize(suggestedSendBufferSize);
            // As with the receive side, the size the socket reports after the set becomes the new
            // default.
            defaultSendBufferSize = thread.getSendBufferSize();
        }
    }

    /**
     * Determines if the given address is a multicast IP address (i.e. in the range from 224.0.0.0to
     * 239.255.255.255)
     * 
     * @param address
     *        String of the IPv4 address to query
     * @return true if the address is a multicast IP address, false otherwise
     */
    static boolean isIPMulticast(String address) {
        // get the first part of the IP (224.0.0.0 - 239.255.255.255)
        int index = address.indexOf(".");
        if (index == -1) {
            return false;
        }
        // A non-numeric first part, as in a host name like my.host, throws NumberFormatException
        // rather than returning false.
        int firstPart = Integer.parseInt(address.substring(0, index));
        return ((224 <= firstPart) && (firstPart <= 239));
    }

    /**
     * Determines if the last number is 255.
     * 
     * @param address
     *        String of the IP address to query
     * @return true if the address has 255 as the last decimal
     */
    static boolean isIPBroadcast(String address) {
        // get the last part of the IP
        int index = address.lastIndexOf(".");
        if (index == -1) {
            return false;
        }
        int fourthPart = Integer.parseInt(address.substring(index + 1));
        return fourthPart == 255;
    }

}
