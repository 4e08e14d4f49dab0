package ist.palcom.communication;

import ist.palcom.collections.LinearMap;
import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.routing.RoutingManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The responsibilities of this class are to enable other parts of the PALCOM
 * platform to get messages to addressed PALCOM devices and to receive messages
 * from other devices.
 */
public class CommunicationManager implements IHgraphNode {

	/**
	 * All IHgraphNode methods below forward to this node, which the constructor names
	 * "communication manager".
	 */
	protected HgraphNode _node;

    // BROADCAST_SELECTOR is used by devices when they broadcast messages
    private static final Selector BROADCAST_SELECTOR = new Selector("0");

    /*
     * Settings for message reliability routines
     */

    // The delay added to a timeout when a reliable message is resent
    private static final long DEFAULT_PERIOD = 2000;

    // How many times a timeout delay will be waited before resending
    private static final int TIMEOUTS_BEFORE_RESENDING = 2;

    // Time in milliseconds until a sent reliable message times out
    private long timeoutDelay;
    // Defines how many times a message will be sent before giving up
    private static final int RESENDS_BEFORE_GIVING_UP = 10;

    // maximum number of reliable messages that can be sent out
    // and waiting ResendMessage or AckMessage. Messages beyond this number
    // are queued until earlier ones are acked.
    private static final int MAX_UN_ACKED_SENT_MESSAGES = 100;

    // distributors for messageDistributor
    private UnicastDistributor unicastDistributor;
    private BroadcastDistributor broadcastDistributor;
    
     // The distributor used by this platform
    private DistributorThread distributor;
    // The component responsible for reliable messaging
    private ReliableMessageHandler reliableHandler;
    // The component that queries for paths and retrieves messages
    private RoutingManager routingManager;
    // The timeouts that are used in reliable messaging
    private LinkedList timeouts;
    
    /**
     * Creates the communication manager and schedules its distributor thread.
     */
    public CommunicationManager(PalcomScheduler scheduler, RoutingManager routingManager) { 
    	this.routingManager = routingManager;	
    	// Creates the distributor thread and starts it. Also registers it
        //  as listener in the routing manager
        this.distributor = new DistributorThread();
        scheduler.scheduleThread(distributor); 
    	routingManager.registerAsListener(this.distributor);    	
      
    	// Creates the unicast and broadcast distributors
        this.unicastDistributor = new UnicastDistributor();        
        this.broadcastDistributor = new BroadcastDistributor();
        

    	
        this.reliableHandler = new ReliableMessageHandler();
        
        this.timeouts = new LinkedList();
        this.timeoutDelay = 4000;

        _node = new HgraphNode("communication manager");
    }
    
    
	public void setDistributorThreadAsListener() {
		routingManager.registerAsListener(this.distributor);
	}

	/**
     * Sets the local device cache in the transport plane. Device cache is used
     * for storing device information locally at a device.
     *
     * @param localDeviceCache
     *            device cache in the local device
     */
    public void setLocalDeviceCache(String localDeviceCache) {
        routingManager.setLocalDeviceCache(localDeviceCache);
    }

    public String getLocalDeviceCache() {
        return routingManager.getLocalDeviceCache();
    }
    /**
     * Sets local device id of the deviceID.
     *
     * @param localDeviceID
     *            local device ID
     */
    public void setLocalDeviceID(DeviceID localDeviceID) {
    	routingManager.setLocalDeviceID(localDeviceID.toString());
    }
    /**
     * Sets local status flag in the lower layers of the
     * PALCOM platform.
     *
     * @param statusFlag
     *            local status flag
     */
    public void setLocalStatusFlag(byte statusFlag) {
        routingManager.setLocalStatusFlag(statusFlag);
    }
    /**
     * Sets local discovery version.
     *
     * @param discoveryVersion
     *            local discovery version
     */
    public void setLocalDiscoveryVersion(String discoveryVersion) {
        routingManager.setLocalDiscoveryVersion(discoveryVersion);
    }

    
    /**
     * Enables sending messages with the "quick discovery" selector.
     *
     * @param selector
     *            selector used in sending messages so that the receiving device
     *            can identify the sender quickly
     */
    public void setDiscoverySelector(Selector selector) {
        routingManager.setDiscoverySelector(selector);
    }

    
    /**
     * Sends a message to a device.
     * 
     * @param message
     * @param reliable
     *            shows if the message is to be sent reliably
     */
    public boolean send(Message message, DeviceID receiverDeviceID,
            boolean reliable) {
        // A reliable send always returns true, because the message is only numbered and then sent
        // or queued; delivery is tracked through acks. An unreliable send returns what the routing
        // manager reports.
        if (reliable) {
            // call reliable sender thread
            reliableHandler.addReliableNodeAndSend(receiverDeviceID.toString(),
                    message);
            return true;
        } else {
            return routingManager.send(message,
                    receiverDeviceID.toString());
        }
    }

 
    /**
     * Sends message with a single shot selector header carrying the receiver
     * and sender selectors.
     */
    public boolean sendSingleShot(Message message, DeviceID receiverDeviceID,
            Selector receiverSelector, Selector senderSelector,
            boolean reliable) {

        // The header goes first because the receiving distributor reads only the first header to
        // find the selectors.
        MessageHeaderNode hNode = new MessageHeaderNode(
                (byte) 83, new String[] {
                        receiverSelector.toString(),
                        senderSelector.toString() });
        message.insertHeaderNodeFirst(hNode);

        if (reliable) {
            // call reliable sender thread
            reliableHandler.addReliableNodeAndSend(receiverDeviceID.toString(),
                    message);
            return true;
        } else {
            return routingManager.send(message,
                    receiverDeviceID.toString());
        }

    }

    /**
     * Broadcasts a message.
     * 
     * @param message
     */
    public void sendBroadcast(Message message) {

        routingManager.sendBroadcast(message);
    }

    /**
     * This is called by devices that are leaving the palcom system (shutting
     * down or something of the like).
     */
    public void sendHeartAttack() {
    	routingManager.sendHeartAttack();
    }

    /**
     * Assigns a new selector to the given receiver, which will get the
     * messages addressed to that selector.
     * 
     */
    public Selector startReceiving2(PalcomThread receiver) {
        // Each call returns a new selector, so one thread can hold several;
        // stopReceiving(PalcomThread) removes them all.
        Selector selector = unicastDistributor.getNextSelector();
        unicastDistributor.setReceiver(selector, receiver);
        return selector;
    }

    /**
     * Used for stopping the communication of the device
     *
     */
    public void stop() {
        unicastDistributor.clear();
        broadcastDistributor.clear();
        reliableHandler.clear();
        distributor.terminate();

    }

    /**
     *When called with a deviceID, it removes all references to the device
     * from this communication manager, eg. stops sending reliably to it for
     * instance
     */
    public void unregisterDevice(DeviceID deviceID) {
        // Drops the device's sequence counters, unacked, buffered and queued messages before the
        // routing manager forgets it.
        reliableHandler.removeDeviceInformation(deviceID.toString());
        routingManager.unregisterDevice(deviceID.toString());
    }

    /**
     * @param isHeartBeatAck
     *            boolean saying what type of a heartbeat to send
     */
    public void sendHeartBeat(boolean isHeartBeatAck) {
        routingManager.sendHeartBeat(isHeartBeatAck);
    }

    /**
     * for registering someone too receive heartbeatack(and analyze them)
     * 
     * @param resourceManager
     */
    public void registerForHeartBeats(PalcomThread resourceManager) {
    	routingManager.registerForHeartBeats(resourceManager);
    }

    /**
     * There is a list of handlers in the lower layers of the platform that
     * handles errors for them. This method adds a such handler.
     */
    public void addErrorHandler(PalcomThread handler) {
    	routingManager.addErrorHandler(handler);
    }

    /**
     * Start receiving message with a certain topic
     * 
     * @param topic
     *            the topic to start receiving messages for
     */
    public void startReceivingBroadcast(String topic, PalcomThread receiver) {
        broadcastDistributor.addMessageReceiver(topic, receiver);
    }

    /**
     * Start receiving broadcasts from a certain device
     * 
     * @param remoteDeviceID
     *            device to receive broadcasts from
     * @param remoteSelector
     *            selector to receive from
     * @param receiver
     *            thread to get events
     */
    public void startReceivingBroadcast(DeviceID remoteDeviceID,
            Selector remoteSelector, PalcomThread receiver) {
        // The key "deviceID/selector" must match the one DistributorThread builds for format 99
        // messages.
        broadcastDistributor.addMessageReceiver(remoteDeviceID.toString() + "/"
                + remoteSelector.toString(), receiver);
    }

    public void stopReceiving(Selector selector) {
        unicastDistributor.removeReceiver(selector);
    }

    public void stopReceiving(PalcomThread receiver) {
        unicastDistributor.removeReceiver(receiver);
    }

    public void stopReceivingBroadcast(String topic, PalcomThread receiver) {
        broadcastDistributor.removeMessageReceiver(receiver, topic);
    }

    public void stopReceivingBroadcast() {
        broadcastDistributor.clear();
    }

    public class DistributorThread extends PalcomPriorityThread  {
        @Override
        public void run() {
        	// Timeouts are checked on each periodic event, about every 100 ms, so a deadline is
        	// acted on at the first tick after it passes.
        	long _period = 100;
            this.enablePeriodicEvents((int)_period);            
            
            while(true){
            	Event event = waitEvent();
                if(event instanceof PeriodicEvent){
                	long now = ist.palcom.base.System.instance().time();
                        TimeoutNotice timeoutNotice = (TimeoutNotice) timeouts.getFirst();
                        while (timeoutNotice != null) {

                            // Check timeout expired and act upon it
                            if (now > timeoutNotice.nextTimeout) {
                                // While more than one wait is left, the deadline is only pushed
                                // back by timeoutDelay. When the last wait runs out, the message
                                // is resent and the count resets to TIMEOUTS_BEFORE_RESENDING with
                                // DEFAULT_PERIOD added. A message sent at t with timeoutDelay 4000
                                // is resent after t+8000, falls due again at t+10000, is moved to
                                // t+14000 and is then resent again. New deadlines build on
                                // nextTimeout rather than on now, so a late tick does not shift
                                // later ones.
                                if (timeoutNotice.timeoutsLeft > 1) {
                                    // just update time
                                    setTimeout(timeoutNotice.reliableMessage,
                                            timeoutNotice.nextTimeout
                                                    + timeoutDelay,
                                            timeoutNotice.timeoutsLeft - 1,
                                            timeoutNotice.resendsLeft);

                                } else if (timeoutNotice.resendsLeft < 1) {
                                    // No resends left, give up on the message
                                    timeouts.remove(timeoutNotice);
                                } else {

                                    //message not acked, resend it and set new
                                    // timeout and decrease resendcounter
                                    Message message = timeoutNotice.reliableMessage;
                                    // Resent with reliable set to false so the existing reliable
                                    // header and sequence number are reused.
                                    send(message, new DeviceID(
                                            message.getReceiverDeviceID()),
                                            false);
                                    setTimeout(timeoutNotice.reliableMessage,
                                            timeoutNotice.nextTimeout
                                                    + DEFAULT_PERIOD,
                                            TIMEOUTS_BEFORE_RESENDING,
                                            timeoutNotice.resendsLeft - 1);
                                }
                            }
                            timeoutNotice = (TimeoutNotice)timeoutNotice.getNext();
                        }
                	
                } else if(event instanceof MessageEvent){
                	MessageEvent me = (MessageEvent) event;
                    Message message = me.getMessage();            
                    int offset = message.getHeaderNodesLength();
                    byte[] messageArray = message.getRawData();

                    // check if the message is parsed alredy or needs to be,
                    // total
                    // length being be expected message size
                    if (offset < message.getTotalLength() && messageArray != null
                        && messageArray.length == message.getTotalLength()) {

                        Message parsedMessage = Message.parse(messageArray, 0,
                                messageArray.length);
                        parsedMessage.setSenderDeviceID(message.getSenderDeviceID());
                        parsedMessage
                                .setSenderSelector(message.getSenderSelector());
                        message = parsedMessage;
                    }
                    LinkedList headerNodes = message.getHeaderNodes();
                    // Only the first header decides how a message is routed, which is why
                    // sendSingleShot inserts its header first.
                    MessageHeaderNode hNode = (MessageHeaderNode) headerNodes.getFirst();
                    if (hNode != null) {

                        byte formatIdentifier = hNode.getFormatIdentifier();

                        if (formatIdentifier == 99) {
                            // Format 99 with function 98 and one data item names the sender
                            // selector. The message goes to broadcast receivers registered under
                            // "senderDeviceID/selector", the key startReceivingBroadcast(DeviceID,
                            // Selector, PalcomThread) builds. Setting message to null ends all
                            // further handling.
                            if (hNode.getFunctionIdentifier() == 98) {

                                // set selector

                                String[] data = hNode.getData();
                                if (data.length == 1) {
                                    Selector selector = new Selector(data[0]);
                                    message.setSenderSelector(selector);
                                    broadcastDistributor
                                            .distribute(
                                                    message,
                                                    message.getSenderDeviceID()
                                                            .toString()
                                                            + "/"
                                                            + message
                                                                    .getSenderSelector()
                                                                    .toString(),
                                                    CommunicationManager.this);
                                    message = null;
                                }
                            } else {
                                String[] data = hNode.getData();

                                this.extractData(message, data);
                            }

                        } else if (formatIdentifier == 83) {
                            // Single-shot header from sendSingleShot carrying the receiver
                            // selector and then the sender selector.
                            String[] data = hNode.getData();

                            this.extractData(message, data);
                        } else if (formatIdentifier == 80) {
                            // topic message
                            String[] data = hNode.getData();
                            // A topic message goes to every receiver of its first data item. It
                            // never reaches unicast delivery, even when no topic is given.
                            if (data != null && data.length > 0) {
                                broadcastDistributor.distribute(message,
                                        data[0], CommunicationManager.this);
                            }
                            message = null;
                        }

                        // check reliability
                        hNode = (MessageHeaderNode) headerNodes.getFirst();
                        // Reliability headers are searched along the whole chain because
                        // addReliableNodeAndSend appends its header last. A reliable message is
                        // handed to ReliableMessageHandler, which delivers it in order itself, so
                        // it must not also reach unicast delivery here.
                        while (hNode != null && message != null) {

                            formatIdentifier = hNode.getFormatIdentifier();

                            if (formatIdentifier == 82) {
                                reliableHandler.reliableMessageReceived(message);
                                message = null;
                            } else if (formatIdentifier == 65) {
                                String[] data = hNode.getData();

                                // An ack or resend request with a bad number is ignored; the
                                // message itself still goes on to unicast delivery.
                                int seq = parseSequenceNumber(data);
                                if (seq >= 0) {
                                    reliableHandler.ackMessageReceived(message
                                            .getSenderDeviceID(), seq);
                                }

                            } else if (formatIdentifier == 66) {
                                String[] data = hNode.getData();

                                int seq = parseSequenceNumber(data);
                                if (seq >= 0) {
                                    reliableHandler.resendMessageReceived(
                                            message.getSenderDeviceID(), seq);

                                }
                            }
                            hNode = (MessageHeaderNode) hNode.getNext();
                        }

                    }

                    // Whatever was not consumed above goes to the thread registered for its
                    // receiver selector, if there is one.
                    if (message != null) {
                        byte[] buffer = new byte[message.getTotalLength()];
                        message.write(buffer, 0);
                        unicastDistributor.distribute(message,
                        		CommunicationManager.this);
                    }
                }
            }
        }
        
        /**
         * Data is read in the order sendSingleShot writes it: receiver selector, then sender
         * selector. A single item sets only the receiver selector; any other length changes
         * nothing.
         */
        private void extractData(Message message, String[] data) {
            if (data.length == 2) {
                Selector receiverSelector = new Selector(data[0]);
                Selector senderSelector = new Selector(data[1]);
                message.setReceiverSelector(receiverSelector);
                message.setSenderSelector(senderSelector);
            }

            else if (data.length == 1) {
                Selector receiverSelector = new Selector(data[0]);
                message.setReceiverSelector(receiverSelector);
            }
        }

    }
    
    /**
     * Maps selectors to receiving threads through two parallel lists that always share indexes;
     * every add and remove changes both.
     */
    protected class UnicastDistributor {
    	// used to pick new selectors at need, starting at the last selector for
         // broadcasts +1
         private int nextSelector = Integer.parseInt(
                 CommunicationManager.BROADCAST_SELECTOR.getString()) + 1;
         // contains the thread objects receiving message events for each
         // selector
         private ArrayList receivers = new ArrayList();
         // contains the selectors for the receivers in the same order
         private ArrayList receiverSelectors = new ArrayList();

    	

        UnicastDistributor() {        
        }
        
        void clear() {
        
            receiverSelectors.clear();
            receivers.clear();
        }
        /**
         * Selectors start one above BROADCAST_SELECTOR, so with "0" the first is "1". Numbers are
         * never handed out twice, even after removeReceiver.
         */
        Selector getNextSelector() {
            Selector selector = new Selector(Integer.toString(nextSelector));
            nextSelector++;
            return selector;
        }
        private int getIndexOfReceiver(Selector selector) {

            int index = 0;

            while (index < receivers.size()
                    && !((Selector) receiverSelectors.get(index))
                            .equals(selector))
                index++;

            if (index == receiverSelectors.size())
                index = -1;
            return index;
        }

        
        private int getIndexOfReceiver(PalcomThread receiver) {

            int index = 0;

            while (index < receivers.size()
                    && receivers.get(index) != receiver)
                index++;

            if (index == receiverSelectors.size())
                index = -1;

            return index;
        }
        
        PalcomThread getReceiver(Selector selector) {

        	PalcomThread receiver = null;
            int index = getIndexOfReceiver(selector);

            if (index != -1)
                receiver = (PalcomThread) receivers.get(index);
            return receiver;
        }   
        /**
         * A selector already in use gets its receiver replaced instead of a second entry.
         */
        void setReceiver(Selector selector, PalcomThread receiver) {

            int index = getIndexOfReceiver(selector);

            if (index == -1) {
                // set a new receiver

                receiverSelectors.add(selector);
                receivers.add(receiver);
            } else // switch receivers for selector
                receivers.set(index, receiver);
        }

        void removeReceiver(Selector selector) {
            int index = getIndexOfReceiver(selector);
            if (index != -1) {
                receivers.remove(index);
                receiverSelectors.remove(index);
            }
        }
        
        /**
         * A thread can hold several selectors, so the search repeats until none is left.
         */
        void removeReceiver(PalcomThread receiver) {

            int index = getIndexOfReceiver(receiver);

            while (index != -1) {
                receivers.remove(index);
                receiverSelectors.remove(index);

                index = getIndexOfReceiver(receiver);
            }
        }
        
        /**
         * A message whose selector has no receiver is dropped without notice.
         */
        void distribute(Message message, Object source) {
            Selector receiverSelector = message.getReceiverSelector();

            PalcomThread receiver = getReceiver(receiverSelector);

            if (receiver != null) {
                receiver.putEvent(new MessageEvent(message, source));
            }
        }
    }
    protected class BroadcastDistributor {

        // A map containing topic strings as keys and associated listeners lists
        // as values
        private LinearMap topics;

        BroadcastDistributor() {
            topics = new LinearMap();
        }
        void clear() {

            topics.clear();
        }

        /**
         * The same thread can be added to a topic twice and then gets each message twice. Putting
         * an existing list back leaves the map as it was.
         */
        void addMessageReceiver(String topic, PalcomThread receiver) {


            ArrayList receivers = getReceivers(topic);
            // if we have an earlier entry
            if (receivers != null)
                receivers.add(receiver);
            else {
                // put a new entry in the map
                receivers = new ArrayList();
                receivers.add(receiver);
            }
            topics.put(topic, receivers);
        }

        ArrayList getReceivers(String topic) {
            ArrayList receivers = (ArrayList) (topics.get(topic));
            return receivers;
        }

        /**
         * Removes only the first entry for this thread, compared by identity, and drops the topic
         * once its list is empty.
         */
        void removeMessageReceiver(PalcomThread receiver, String topic) {
            ArrayList receivers = getReceivers(topic);
            if (receivers != null) {
                int index = 0;
                while (index < receivers.size()
                        && receivers.get(index) != receiver)
                    index++;
                if (index < receivers.size()) {

                    receivers.remove(index);

                    if (receivers.isEmpty())
                        topics.remove(topic);
                }
            }
        }

        void distribute(Message message, String topic, Object source) {

            ArrayList receivers = (ArrayList) (topics.get(topic));
            if (receivers != null) {
                for (int i = 0; i < receivers.size(); i++) {

                	PalcomThread receiver = (PalcomThread) receivers.get(i);

                    receiver.putEvent(new MessageEvent(message, source));
                }
            }
        }
    }

    /**
     * Per-device reliability state is kept in four lists indexed by position in deviceIDs:
     * seqCounters; sentMessages, mapping sequence numbers to sent messages awaiting an ack; and
     * receivedMessages, mapping them to messages that arrived ahead of order. messagesToSend holds
     * messages already numbered but held back by the limit on pending acks.
     */
    protected class ReliableMessageHandler {

    
        // contains the sequence numbers for the devices in the same order
        private ArrayList seqCounters;

        private class SequenceNumber {
            int lastAck;
            int lastSent;
            int lastReceived;

            /**
             * All counters start at 0, so the first sequence number used in either direction is 1.
             */
            SequenceNumber() {
                this.lastAck = 0;
                this.lastSent = 0;
                this.lastReceived = 0;
            }
        }

        // contains all device id's that the device has had
        // contact with from the reliability proceedure
        private ArrayList deviceIDs;
        // per device, the sent messages not yet acked, keyed by sequence number
        private ArrayList sentMessages = new ArrayList();
        // messages queued until fewer messages are waiting for acks
        private ArrayList messagesToSend;
        // For those messages that come out of order and can not yet be
        // delivered
        private ArrayList receivedMessages;

        ReliableMessageHandler() {
            this.seqCounters = new ArrayList();
            this.deviceIDs = new ArrayList();
            this.messagesToSend = new ArrayList();
            this.receivedMessages = new ArrayList();
        }

        void clear() {
            sentMessages.clear();
            seqCounters.clear();
            deviceIDs.clear();
            messagesToSend.clear();
            receivedMessages.clear();
        }

        void ackMessageReceived(String senderDevice, int seq) {
            // Remove the timeout from the common linked list
            // remove the message from sent messages list

            int index = deviceIDs.indexOf(senderDevice);
            if (index >= 0) {
                // Remove the sent messages from the list
                
                // remove all older messages sent

                // if arrived under current ack, ignore
                int lastAck = ((SequenceNumber) (seqCounters.get(index))).lastAck;
                int lastSent = ((SequenceNumber) (seqCounters.get(index))).lastSent;

                // make sure the check for old messages remain...
                // we don't want to expect an ack for too old
                int counter = lastAck + 1;
                // Counters never hold MAX_VALUE; they go from MAX_VALUE-1 to 0, matching the range
                // parseSequenceNumber accepts.
                if (counter == Integer.MAX_VALUE)
                    counter = 0;

                // if over current ack, set current ack to now and start
                // removing messages from the distributor system
                if (!(lastAck >= seq && seq > lastAck
                        - MAX_UN_ACKED_SENT_MESSAGES)
                        && sequenceDistance(lastAck, seq) <= sequenceDistance(
                                lastAck, lastSent)) {

                    LinearMap messages = (LinearMap) sentMessages.get(index);

                    // repeat until arriving past the acked sequence number,
                    // also following a wrap of the sequence numbers
                    while (counter <= seq || MAX_UN_ACKED_SENT_MESSAGES < counter
                            - seq) {
                        Message removedMessage = (Message) messages
                                .remove(new Integer(counter));
                        removeTimeout(removedMessage);

                        counter++;
                        if (counter == Integer.MAX_VALUE)
                            counter = 0;

                        // send a queued message if there are any
                        sendQueuedMessage();
                    }

                    // Set a new last ack for the sender device
                    ((SequenceNumber) seqCounters.get(index)).lastAck= seq;
                    sentMessages.set(index, messages);
                }
            } else
                System.out
                        .println("Received Ack message from device with no previously known reliable commmunication.");
        }

        // send any queued messages
        private void sendQueuedMessage() {
            int index;
            // send a queued message if there are any
            if (timeouts.getSize() < MAX_UN_ACKED_SENT_MESSAGES
                    && !messagesToSend.isEmpty()) {
                Message message = (Message) messagesToSend.remove(0);
                LinkedList headerNodes = message.getHeaderNodes();

                MessageHeaderNode hNode = (MessageHeaderNode) headerNodes
                        .getFirst();

                // A queued message was numbered when it was queued, so its sequence number is read
                // back from its format 82 header instead of being drawn anew. This keeps the
                // numbers in the order in which the messages were handed in.
                while (hNode != null &&
                hNode.getFormatIdentifier()!=82) {
                    hNode = (MessageHeaderNode) hNode.getNext();
                }
                // -----------------------------------------------------
                if (hNode != null) {
                    int sequence = Integer.parseInt(hNode.getData()[0]);

                    // put message in sentmessages
                    index = deviceIDs.indexOf(message.getReceiverDeviceID());

                    LinearMap messageMap = (LinearMap) sentMessages
                            .get(index);
                    messageMap.put(new Integer(sequence), message);

                    sentMessages.set(index, messageMap);

                    // put a timeout for the un acked message
                    setTimeout(message, ist.palcom.base.System.instance()
                            .time()
                            + timeoutDelay, TIMEOUTS_BEFORE_RESENDING,
                            RESENDS_BEFORE_GIVING_UP);

                    // Send on the queued message
                    
                    send(message, new DeviceID(message
                            .getReceiverDeviceID()), false);
                }
            }
        }

        /**
         * An existing timeout notice for the message is reset by setTimeout, not duplicated, so
         * the resent message gets full counters again.
         */
        void resendMessageReceived(String senderDevice, int seq) {
            // find the message in sent messages and send it again

            int index = deviceIDs.indexOf(senderDevice);

            if (index >= 0) {
                // get the map of sent messages
                LinearMap messages = (LinearMap) sentMessages.get(index);
                if (messages.containsKey(new Integer(seq))) {

                    // put a timeout for the un acked message
                    Message message = (Message) messages
                            .get(new Integer(seq));

                    setTimeout(message, ist.palcom.base.System.instance().time()
                            + timeoutDelay, TIMEOUTS_BEFORE_RESENDING,
                            RESENDS_BEFORE_GIVING_UP);

                    send(message, new DeviceID(senderDevice), false);
                } else
                    System.out
                            .println("Could not find message asked to resend: "
                                    + senderDevice.toString() + " " + seq);
            } else
                System.out
                        .println("Received resend message from device with no previously known reliable commmunication.");

        }

        void addReliableNodeAndSend(String receiverDevice, Message message) {

            // First contact with a device adds one entry at the same index in deviceIDs,
            // seqCounters, sentMessages and receivedMessages. Every lookup by indexOf relies on
            // these four lists staying aligned.
            if (!deviceIDs.contains(receiverDevice)) {

                deviceIDs.add(receiverDevice);
                seqCounters.add(new SequenceNumber());
                sentMessages.add(new LinearMap());
                receivedMessages.add(new LinearMap());
            }
            int index = deviceIDs.indexOf(receiverDevice);

            // lastSent wraps from MAX_VALUE-1 to 0. Since counters start at 0, the first message
            // to a device carries sequence 1.
            if (((SequenceNumber) seqCounters.get(index)).lastSent + 1 == Integer.MAX_VALUE)
                ((SequenceNumber) seqCounters.get(index)).lastSent = 0;

            else
                ((SequenceNumber) seqCounters.get(index)).lastSent++;

            int seq = ((SequenceNumber) seqCounters.get(index)).lastSent;

            MessageHeaderNode reliableNode = new MessageHeaderNode(
                    (byte) 82,
                    new String[] { "" + seq });
            // Appended last so that a single-shot header put first by sendSingleShot stays the
            // first header, which is the one the receiving DistributorThread checks.
            message.insertHeaderNodeLast(reliableNode);

            // The receiver ID is stored on the message so the resend, timeout and queue paths know
            // where to send it.
            message.setReceiverDeviceID(receiverDevice);

            // The sequence number is assigned before this check, so a queued message keeps its
            // place in the order. It is entered in sentMessages and given a timeout only when
            // sendQueuedMessage sends it.
            if (timeouts.getSize() < MAX_UN_ACKED_SENT_MESSAGES) {
                ((LinearMap) sentMessages.get(index)).put(
                        new Integer(seq), message);

                // put a timeout for the un acked message
                setTimeout(message, ist.palcom.base.System.instance().time() + timeoutDelay,
                        TIMEOUTS_BEFORE_RESENDING, RESENDS_BEFORE_GIVING_UP);

                // send the reliable message
                send(message, new DeviceID(message.getReceiverDeviceID()),
                        false);

            } else
                messagesToSend.add(message);
        }

        void reliableMessageReceived(Message message) {
            // deliver the message if all previous messages (with lower seq
            // numbers) from the device have been received, if not,
            // keep the message and ask for resends of the missing ones
            
            LinkedList headerNodes = message.getHeaderNodes();

            MessageHeaderNode hNode = (MessageHeaderNode) headerNodes
                    .getFirst();

            while (hNode != null &&
                    hNode.getFormatIdentifier()!=82) {
                hNode = (MessageHeaderNode) hNode.getNext();
            }
            // -----------------------------------------------------
            if (hNode != null) {

                // get index and sequence counter
                int seq = parseSequenceNumber(hNode.getData());
                if (seq < 0)
                    return;

                String senderDevice = message.getSenderDeviceID();

                if (!deviceIDs.contains(senderDevice)) {

                    deviceIDs.add(senderDevice);
                    seqCounters.add(new SequenceNumber());
                    sentMessages.add(new LinearMap());
                    receivedMessages.add(new LinearMap());
                }
                int index = deviceIDs.indexOf(senderDevice);

                int lastReceived = ((SequenceNumber) seqCounters
                        .get(index)).lastReceived;



                // In order means seq is lastReceived+1, or 0 right after MAX_VALUE-1. Since
                // lastReceived starts at 0, the first reliable message accepted from a device must
                // carry 1.
                if (!(seq == lastReceived + 1 || (seq == 0 && lastReceived + 1 == Integer.MAX_VALUE))) {

                    // if the message was already received, acknowledge it
                    // again
                    if (seq < lastReceived + 1 &&
                            lastReceived + 1 - seq < MAX_UN_ACKED_SENT_MESSAGES) {

                        Message response = new Message(
                                new MessageHeaderNode(
                                        (byte) 65,
                                        new String[] { "" + seq }));
                        send(response, new DeviceID(
                                senderDevice), false);
                    } else {
                        // otherwise put the message in the wait list and
                        // send resend requests for those that have
                        // not arrived
                        int counter = lastReceived + 1;

                        if (counter == Integer.MAX_VALUE)
                            counter = 0;
                        // Messages more than MAX_UN_ACKED_SENT_MESSAGES ahead are dropped rather
                        // than buffered, which bounds the wait map.
                        if (sequenceDistance(counter, seq) > MAX_UN_ACKED_SENT_MESSAGES)
                            return;
                        // The early message is buffered, then a resend request goes out for each
                        // number from lastReceived+1 up to seq-1 that is not already buffered.
                        // With lastReceived 4 and seq 7, this requests 5 and 6. The loop condition
                        // follows a wrap the same way ackMessageReceived does.
                        LinearMap map = (LinearMap) receivedMessages
                                .get(index);
                        map.put(new Integer(seq), message);

                        receivedMessages.set(index, map);
                        // set requests

                        do {
                            // if message with seq 'counter' has not arrived
                            // yet, send an asking for it(request resend)
                            if (!map.containsKey(new Integer(counter))) {

                                Message response = new Message(
                                        new MessageHeaderNode(
                                                (byte) 66,
                                                new String[] { ""+counter }));
                                send(response,new DeviceID(senderDevice),false);
                            }
                            counter++;

                            if (counter == Integer.MAX_VALUE)
                                counter = 0;

                        } while (counter < seq || counter - seq > MAX_UN_ACKED_SENT_MESSAGES);

                    }
                } else {

                    // if message has arrived in order, deliver it and send
                    // any delayed messages

                    // set ack message

                    Message response = new Message(
                            new MessageHeaderNode(
                                    (byte) 65,
                                    new String[] { "" + seq }));

                    ((SequenceNumber) seqCounters.get(index)).lastReceived = seq;

                    send(response, new DeviceID(
                            senderDevice), false);

                    // send all messages in the waitlist that follows after
                    // this

                    LinearMap map = (LinearMap) receivedMessages
                            .get(index);
                    // Buffered messages that now follow in order are delivered and acked one by
                    // one, with lastReceived advanced each time. Draining stops at the first
                    // missing number.
                    int counter = seq;

                    if (counter + 1 == Integer.MAX_VALUE)
                        counter = 0;
                    else
                        counter++;

                    // counter shows next wanted counter value

                    // remove this counter from wait map
                    
                    map.remove(new Integer(seq));

                    // distribute the current messge
                    unicastDistributor.
                            distribute(message, distributor);

                    // loop and search for next wanted
                    while (map.get(new Integer(counter)) != null) {

                        unicastDistributor.distribute(
                                (Message) map.get(new Integer(counter)),
                                distributor);

                        // remove this counter from wait map
                        map.remove(new Integer(counter));

                        // set new ack message

                        Message nextResponse = new Message(
                                new MessageHeaderNode(
                                        (byte) 65,
                                        new String[] { "" + counter }));

                        send(nextResponse, new DeviceID(
                                senderDevice), false);


                        ((SequenceNumber) seqCounters.get(index)).lastReceived = counter;

                        // adjust the counter to the next wanted and repeat
                        if (counter + 1 == Integer.MAX_VALUE)
                            counter = 0;
                        else
                            counter++;

                    }
                    receivedMessages.set(index, map);
                } // end else for inorder delivery

            } // end if reliable messagenode found
        }

        /**
         * The same index must be removed from all four lists to keep them aligned.
         */
        void removeDeviceInformation(String deviceID) {

            int index = deviceIDs.indexOf(deviceID);

            if (index >= 0) {
                // devices messages taken from sentMessages
                sentMessages.remove(index);
                // current entry taken from deviceID list
                deviceIDs.remove(index);
                // entries taken from seqCounters
                seqCounters.remove(index);
                // entries taken from receivedMessages
                receivedMessages.remove(index);
            }
            // taking away to be sent messages
            for (int i = 0; i < messagesToSend.size(); i++) {
                Message message = (Message) messagesToSend.get(i);
                if (message.getReceiverDeviceID().equals(deviceID)) {
                    // Stepping i back keeps the element shifted into position i from being
                    // skipped.
                    messagesToSend.remove(i);
                    i--;
                }
            }
        }

    }
    
    /**
     * There is at most one notice per message, found by equals; a second call only resets its
     * deadline and counters.
     */
    private void setTimeout(Message message,
            long timeout, int timeoutsLeft, int resendsLeft) {
        TimeoutNotice notice = getTimeout(message);

        if (notice == null) {
            timeouts.insertLast(new TimeoutNotice(message, timeout,
                    timeoutsLeft, resendsLeft));

        } else {
            notice.nextTimeout = timeout;
            notice.timeoutsLeft = timeoutsLeft;
            notice.resendsLeft = resendsLeft;

        }
    }
    
    /**
     * Returns the sequence number from a one-item header, or -1 if the data is null, has other
     * than one item, is not a number, is negative or equals Integer.MAX_VALUE. Valid numbers run
     * from 0 to MAX_VALUE-1, the same range the counters wrap within, so callers treat any
     * negative result as "ignore".
     */
    private static int parseSequenceNumber(String[] data) {
        if (data == null || data.length != 1 || data[0] == null)
            return -1;
        try {
            int seq = Integer.parseInt(data[0]);
            return (seq >= 0 && seq < Integer.MAX_VALUE) ? seq : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int sequenceDistance(int from, int to) {
        // Forward distance between two sequence numbers on the ring 0..Integer.MAX_VALUE-1, where
        // MAX_VALUE-1 is followed by 0. For example, from MAX_VALUE-2 to 3 gives 3 + 2 = 5 steps
        // (MAX_VALUE-1, 0, 1, 2, 3).
        return to >= from ? to - from : to + (Integer.MAX_VALUE - from);
    }

    private TimeoutNotice getTimeout(Message message) {
        TimeoutNotice notice = (TimeoutNotice) timeouts.getFirst();

        while (notice != null && !notice.reliableMessage.equals(message)) {
            notice = (TimeoutNotice) notice.getNext();
        }
        return notice;
    }
    private void removeTimeout(Message message) {

        TimeoutNotice notice = getTimeout(message);

        if (notice != null) {
            timeouts.remove(notice);
        }
    }
    /**
     * Node of the timeouts list. resendsLeft counts resends still allowed, and timeoutsLeft counts
     * the waits before the next resend.
     */
    private class TimeoutNotice extends Link {

        Message reliableMessage;
        // time in ms when the timeout will expire
        long nextTimeout;
        // countdown to the next resend if message still hasn't been acked
        int timeoutsLeft;
        // total number of message sent left
        int resendsLeft;

        TimeoutNotice(Message reliableMessage, long timeout, 
                int timeoutsLeft, int resendsLeft) {
            this.reliableMessage = reliableMessage;
            this.nextTimeout = timeout;
            this.timeoutsLeft = timeoutsLeft;
            this.resendsLeft = resendsLeft;
        }
    }

	@Override
	public String getNodeName() {
		return _node.getNodeName();
	}

	@Override
	public int setNodeName(String name, Path callerPath) {
		return _node.setNodeName(name, callerPath);
	}

	@Override
	public Path getPath() {
		return _node.getPath();
	}

	@Override
	public void updatePath() {
		_node.updatePath();
		
	}

	@Override
	public boolean hasChildNamed(String name) {
		return _node.hasChildNamed(name);
	}

	@Override
	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}

	@Override
	public int removeNodeChild(String name, Path callerPath) {
		return _node.removeNodeChild(name, callerPath);
	}

	@Override
	public String toXML() {
		return _node.toXML();
	}

	@Override
	public String toXMLFull() {
		return _node.toXMLFull();
	}

	@Override
	public String toXMLRecursively() {
		return _node.toXMLRecursively();
	}

	@Override
	public String toXMLFullRecursively() {
		return _node.toXMLFullRecursively();
	}

	@Override
	public int setNodeParent(IHgraphNode newParent, Path callerPath) {
		return _node.setNodeParent(newParent, callerPath);
	}

	@Override
	public int addNodeChild(IHgraphNode node, Path callerPath) {
		return _node.addNodeChild(node, callerPath);
	}

	@Override
	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}

	@Override
	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}

	@Override
	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}
	@Override
	public IHgraphNode getNodeParent() {
	  return _node.getNodeParent();
	}

	@Override
	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}
}
