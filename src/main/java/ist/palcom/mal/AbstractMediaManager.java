package ist.palcom.mal;

import ist.palcom.collections.LinkedList;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;

import java.util.ArrayList;

/**
 * <p>
 * Title: AbstractMediaManager
 * </p>
 * <p>
 * Description: The medium-independent part of a MediaManager. Every message it sends starts with
 * a sender node 'I' {device ID[, discovery selector]}; a heartbeat follows it with a version
 * node 'v' {discovery version} and an 'h' (or 'H' for an ack) node {device cache, status}, a heart
 * attack with an 'X' node. The distributor thread parses what the CommunicationThreads receive,
 * registers the devices it hears (a heartbeat registers its sender at the URL it came from) and
 * hands MessageEvents, HeartBeatEvents and HeartAttackEvents to the listeners. Once a period is
 * set, it sends a heartbeat every period and unregisters devices not heard of for three periods.
 * </p>
 */
public abstract class AbstractMediaManager implements MediaManager {

    private static final byte SENDER = 73; // 'I'

    private static final byte VERSION = 118; // 'v'

    private static final byte HEARTBEAT = 104; // 'h'

    private static final byte HEARTBEAT_ACK = 72; // 'H'

    private static final byte HEART_ATTACK = 88; // 'X'

    private static final byte MARK = 77; // 'M'

    /**
     * For example, with a period of 1000 a device is dropped once more than 3000 time units have
     * passed since it was last heard.
     */
    private static final int PERIODS_BEFORE_EXPIRY = 3;

    private static final String URL_PREFIX = "palcom:";

    protected PalcomScheduler scheduler;

    /**
     * The thread that handles what the CommunicationThreads receive
     */
    protected PalcomThread distributorThread;

    private ArrayList listeners = new ArrayList();

    private ArrayList heartBeatListeners = new ArrayList();

    private ArrayList errorHandlers = new ArrayList();

    /**
     * The registered devices (DeviceCacheObjects)
     */
    private ArrayList devices = new ArrayList();

    private String localDeviceID;

    private String localDeviceCache = "0";

    private byte localStatusFlag = 'G';

    private String localDiscoveryVersion = "W2";

    private Selector discoverySelector;

    /**
     * The heartbeat period in ms, 0 while no heartbeats are sent and no devices expire
     */
    private long period;

    protected AbstractMediaManager(PalcomScheduler scheduler, PalcomThread errorHandler) {
        this.scheduler = scheduler;
        if (errorHandler != null) {
            errorHandlers.add(errorHandler);
        }
        // The distributor is scheduled here, so it exists before any receiving thread can post to
        // it. The error handler is optional.
        distributorThread = new DistributorThread();
        scheduler.scheduleThread(distributorThread);
    }

    protected abstract CommunicationThread getReceivingThread(URL url);

    protected abstract CommunicationThread getSendingThread(URL url);

    public boolean send(Message message, String receiverDeviceID) {
        // Only devices heard from, and not yet expired or unregistered, can be addressed. For any
        // other ID nothing is sent and false is returned.
        DeviceCacheObject device = getDevice(receiverDeviceID);
        if (device == null) {
            return false;
        }
        sendTo(device.getURL(), message);
        return true;
    }

    public void sendBroadcast(Message message) {
        // A broadcast sends one copy to each default group address.
        URL[] groups = getDefaultGroupAddresses();
        for (int i = 0; i < groups.length; i++) {
            sendTo(groups[i], message);
        }
    }

    public void sendHeartBeat(boolean isHeartBeatAck, LinkedList headerNodes) {
        // The layout is the version node, then the 'h' or 'H' node, then copies of the extra
        // nodes. sendTo then puts the sender node in front, giving I, v, h. received reads the
        // nodes in that same order. The copies leave the caller's nodes untouched.
        Message heartBeat = new Message(new MessageHeaderNode(VERSION, new String[] { localDiscoveryVersion }));
        heartBeat.insertHeaderNodeLast(new MessageHeaderNode(isHeartBeatAck ? HEARTBEAT_ACK : HEARTBEAT,
                new String[] { localDeviceCache, "" + (char) localStatusFlag }));
        for (MessageHeaderNode node = (MessageHeaderNode) headerNodes.getFirst(); node != null; node = (MessageHeaderNode) node
                .getNext()) {
            heartBeat.insertHeaderNodeLast(node.getCopy());
        }
        sendBroadcast(heartBeat);
    }

    public void sendHeartAttack() {
        sendBroadcast(new Message(new MessageHeaderNode(HEART_ATTACK)));
    }

    /**
     * Writes the sender node and the message and hands them to the thread that sends to the URL
     */
    private void sendTo(URL url, Message message) {
        // Receiving starts before the first send, so that answers to this message can arrive.
        startListening();
        // The message is copied so the caller's message never gets a sender node. Sending the same
        // message to several groups therefore does not add more than one sender node.
        Message framed = message.getCopy();
        // Without a local device ID no sender node is written, and receivers cannot register this
        // device.
        if (localDeviceID != null) {
            framed.insertHeaderNodeFirst(new MessageHeaderNode(SENDER, discoverySelector == null ? new String[] { localDeviceID }
                    : new String[] { localDeviceID, discoverySelector.toString() }));
        }
        byte[] bytes = new byte[framed.getTotalLength()];
        framed.write(bytes, 0);
        CommunicationThread thread = getSendingThread(url);
        // When there is no sending thread for the URL, the message is dropped.
        if (thread != null) {
            thread.putEvent(new MessageArrayWithURLEvent(bytes, url));
        }
    }

    /**
     * Makes sure the threads that receive from the group addresses and at the default unicast URL
     * exist
     */
    private void startListening() {
        URL[] groups = getDefaultGroupAddresses();
        for (int i = 0; i < groups.length; i++) {
            getReceivingThread(groups[i]);
        }
        getDefaultUnicastURL();
    }

    public void registerAsListener(PalcomThread thread) {
        // Registering the same thread again has no effect.
        addOnce(listeners, thread);
        startListening();
    }

    public void registerForHeartBeats(PalcomThread thread) {
        addOnce(heartBeatListeners, thread);
        startListening();
    }

    public void addErrorHandler(PalcomThread thread) {
        addOnce(errorHandlers, thread);
    }

    private static void addOnce(ArrayList threads, PalcomThread thread) {
        if (!threads.contains(thread)) {
            threads.add(thread);
        }
    }

    private static void post(ArrayList threads, Event event) {
        for (int i = 0; i < threads.size(); i++) {
            ((PalcomThread) threads.get(i)).putEvent(event);
        }
    }

    /**
     * Sends the error to the error handlers, with this manager as its source
     */
    protected void raiseErrorEvent(MALErrorEvent event) {
        event.setSource(this);
        // With no error handlers the stack trace is printed, so the error is not lost without a
        // trace.
        if (errorHandlers.isEmpty()) {
            event.getError().printStackTrace();
        }
        post(errorHandlers, event);
    }

    public void registerDevice(String deviceID, DeviceCacheObject device) {
        // Any earlier entry for the ID is replaced, and the new entry's expiry time starts now.
        unRegisterDevice(deviceID);
        device.lastHeard = ist.palcom.base.System.instance().time();
        devices.add(device);
    }

    public void unRegisterDevice(String deviceID) {
        // An unknown ID removes nothing.
        devices.remove(getDevice(deviceID));
    }

    public boolean isDeviceRegistered(String deviceID) {
        return getDevice(deviceID) != null;
    }

    public ArrayList getRegisteredDevices() {
        // Returns a copy, so callers can iterate over it while the distributor changes the list.
        return new ArrayList(devices);
    }

    private DeviceCacheObject getDevice(String deviceID) {
        for (int i = 0; i < devices.size(); i++) {
            DeviceCacheObject device = (DeviceCacheObject) devices.get(i);
            if (device.getDeviceID().equals(deviceID)) {
                return device;
            }
        }
        return null;
    }

    public void setLocalDeviceID(String deviceID) {
        localDeviceID = deviceID;
    }

    public String getLocalDeviceID() {
        return localDeviceID;
    }

    public void setLocalDeviceCache(String cache) {
        localDeviceCache = cache;
    }

    public String getLocalDeviceCache() {
        return localDeviceCache;
    }

    public void setLocalStatusFlag(byte statusFlag) {
        localStatusFlag = statusFlag;
    }

    public void setLocalDiscoveryVersion(String version) {
        localDiscoveryVersion = version;
    }

    public void setDiscoverySelector(Selector selector) {
        discoverySelector = selector;
    }

    public void setPeriod(long period) {
        this.period = period;
        // A period of zero or less stops both heartbeats and expiry, because heartBeatTick runs
        // only on periodic events.
        if (period > 0) {
            distributorThread.enablePeriodicEvents(period);
        } else {
            distributorThread.disablePeriodicEvents();
        }
    }

    /**
     * Stops the distributor and with it the heartbeats
     */
    public void stop() {
        distributorThread.terminate();
    }

    /**
     * Handles the bytes received from the URL: registers or unregisters the sender and passes the
     * message or heartbeat on
     */
    private void received(byte[] bytes, URL url) {
        // A one-element array, so that each parse call can move the position forward.
        int[] pos = new int[] { 0 };
        String senderID = null;
        Selector selector = null;
        String version = null;
        // The sender and version nodes are optional. They are recognised only at the start of the
        // message and only in this order.
        if (bytes.length > 0 && bytes[0] == SENDER) {
            String[] data = MessageHeaderNode.parse(bytes, pos).getData();
            senderID = data[0];
            selector = data.length > 1 ? new Selector(data[1]) : null;
        }
        if (pos[0] < bytes.length && bytes[pos[0]] == VERSION) {
            version = MessageHeaderNode.parse(bytes, pos).getData()[0];
        }
        Message message = Message.parse(bytes, pos[0], bytes.length - pos[0]);
        message.setSenderDeviceID(senderID);
        message.setSenderURL(url);

        MessageHeaderNode first = (MessageHeaderNode) message.getHeaderNodes().getFirst();
        // A message with no header nodes gets format 0 and goes to the listeners as an ordinary
        // message.
        byte format = first == null ? 0 : first.getFormatIdentifier();
        if (format == HEARTBEAT || format == HEARTBEAT_ACK) {
            String cache = first.getData()[0];
            String status = first.getData()[1];
            // A heartbeat without a sender is still passed on, with a null device ID, but nothing
            // is registered. Its status must have at least one character.
            if (senderID != null) {
                DeviceCacheObject device = new DeviceCacheObject(url, senderID, version, cache, selector);
                device.setDeviceStatus(status);
                registerDevice(senderID, device);
            }
            HeartBeat heartBeat = new HeartBeat(senderID == null ? null : new DeviceID(senderID), format == HEARTBEAT_ACK,
                    cache, version, (byte) status.charAt(0), selector);
            post(heartBeatListeners, new HeartBeatEvent(heartBeat, this, getMarks(message)));
        } else if (format == HEART_ATTACK) {
            unRegisterDevice(senderID);
            post(heartBeatListeners, new HeartAttackEvent(senderID, this, getMarks(message)));
        } else {
            if (senderID != null) {
                DeviceCacheObject device = getDevice(senderID);
                // An ordinary message registers an unknown sender without version, cache or
                // selector. For a known sender only the last-heard time is refreshed, so its
                // heartbeat data is kept.
                if (device == null) {
                    registerDevice(senderID, new DeviceCacheObject(url, senderID, null, null, null));
                } else {
                    device.lastHeard = ist.palcom.base.System.instance().time();
                }
            }
            post(listeners, new MessageEvent(message, this));
        }
    }

    /**
     * @return the data of the routing mark nodes of the message
     */
    private static ArrayList getMarks(Message message) {
        ArrayList marks = new ArrayList();
        for (MessageHeaderNode node = (MessageHeaderNode) message.getHeaderNodes().getFirst(); node != null; node = (MessageHeaderNode) node
                .getNext()) {
            if (node.getFormatIdentifier() == MARK) {
                marks.add(node.getData());
            }
        }
        return marks;
    }

    /**
     * Sends a heartbeat and unregisters the devices not heard of for PERIODS_BEFORE_EXPIRY periods
     */
    private void heartBeatTick() {
        sendHeartBeat(false, new LinkedList());
        // For example, with a period of 1000 a device last heard at 5000 is dropped at the first
        // tick where the time is past 8000.
        int now = ist.palcom.base.System.instance().time();
        // The loop runs backwards so that removing by index skips no device.
        for (int i = devices.size() - 1; i >= 0; i--) {
            DeviceCacheObject device = (DeviceCacheObject) devices.get(i);
            if (now - device.lastHeard > PERIODS_BEFORE_EXPIRY * period) {
                devices.remove(i);
                // Expiry is reported to the heartbeat listeners as a heart attack with no marks,
                // in the same way as a received 'X'.
                post(heartBeatListeners, new HeartAttackEvent(device.getDeviceID(), this, new ArrayList()));
            }
        }
    }

    /**
     * The MAL handler thread
     */
    private class DistributorThread extends PalcomPriorityThread {
        public void run() {
            while (true) {
                Event event = waitEvent();
                if (event instanceof MessageArrayWithURLEvent) {
                    MessageArrayWithURLEvent received = (MessageArrayWithURLEvent) event;
                    try {
                        // A RuntimeException while parsing becomes an error event, and the loop
                        // goes on with the next event.
                        received(received.getMessageArray(), received.getDeviceURL());
                    } catch (RuntimeException e) {
                        // not a message of this layer
                        raiseErrorEvent(new MALErrorEvent(e));
                    }
                } else if (event instanceof MALErrorEvent) {
                    raiseErrorEvent((MALErrorEvent) event);
                } else if (event instanceof PeriodicEvent) {
                    heartBeatTick();
                }
            }
        }
    }

    /**
     * @return the URL without a leading "palcom:", e.g. "datagram://host:port"
     */
    protected static URL getProtocolSpecificUrl(URL url) {
        String text = url.toString();
        return text.startsWith(URL_PREFIX) ? new URL(text.substring(URL_PREFIX.length())) : url;
    }

    /**
     * @return the protocol of the URL, e.g. "datagram"
     */
    public static String getProtocol(URL url) {
        String text = getProtocolSpecificUrl(url).toString();
        // The URL must contain "://".
        return text.substring(0, text.indexOf("://"));
    }

    public static String getHost(URL url) {
        String text = getProtocolSpecificUrl(url).toString();
        text = text.substring(text.indexOf("://") + 3);
        int colon = text.lastIndexOf(':');
        return colon == -1 ? text : text.substring(0, colon);
    }

    /**
     * @return the port of the URL, -1 if it has none
     */
    public static int getPort(URL url) {
        String text = getProtocolSpecificUrl(url).toString();
        text = text.substring(text.indexOf("://") + 3);
        int colon = text.lastIndexOf(':');
        // Text after the colon that is not a number makes parseInt throw a NumberFormatException.
        return colon == -1 ? -1 : Integer.parseInt(text.substring(colon + 1));
    }
}
