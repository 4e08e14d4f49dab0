package ist.palcom.routing.util;

import ist.palcom.collections.LinearMap;
import ist.palcom.collections.LinearSet;
import ist.palcom.collections.LinkedList;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.AbstractRoutingManager2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A simple implementation of the routing manager interface.
 * <p>
 * The simple routing manager accepts more than one media
 * manager. When an event occurs on any of the registered
 * managers, the routing manager uses an internal worker
 * thread to react on the event.
 * </p>
 * 
 * @see ist.palcom.routing.AbstractRoutingManager2 
 */
public class SimpleRoutingManager extends AbstractRoutingManager2 {
    /**
     * The first element of the routing mark header node (format 77).
     * The mark identifications of the routing managers that have
     * handled the message follow this element.
     */
    private static final String ROUTING_MARK = "<R>";
	
    /**
     * The media manager(s) that belongs to this routing manager.
     */
    private ArrayList managers;
	
    /**
     * The internal worker thread that handles communication events.
     */
    private MessageThread internalThread;
	
    /**
     * The communication event handler that handled the events
     * at this level.
     */
    private PalcomThread communicationHandlerThread;
	
    /**
     * The resource manager that handles heart beat events.
     */
    private PalcomThread heartBeatReceiver;
	
    /**
     * Mapping between device ID:s and short ID:s.
     */
    private LinearMap deviceIDs;
	
    /**
     * The scheduler used by the system.
     */
    private PalcomScheduler scheduler;
	
    /**
     * The counter for increasing short ID numbering.
     */
    private int shortIDCounter;
	
    /**
     * The mark that the manager uses to mark its messages.
     */
    private String markID;
	
    /**
     * Creates a new simple routing manager instance.
     * <p>
     * The relative order of prioritized network access
     * is indicated by the order of the media managers
     * within the array list. The first element is
     * most prioritized.
     * </p>
     * 
     * @param mediaManagers array list containing media manager(s)
     * @param scheduler scheduler used by the system
     * @param mark mark identification for this routing manager
     */
    public SimpleRoutingManager(ArrayList mediaManagers,
			PalcomScheduler scheduler, String mark) {
        super();
		
        // The caller's list is stored itself, not copied, so later changes by the caller also
        // change the managers used here.
        managers = mediaManagers;
		
        // The worker is created here but not scheduled until registerAsListener is called.
        internalThread = new MessageThread();
		
        communicationHandlerThread = null;
        deviceIDs = new LinearMap();
		
        this.scheduler = scheduler;
		
        // start count from 1
        shortIDCounter = 1;
        markID = mark;
    }
	
    /**
     * Stops the routing manager and all the media manager(s)
     * that belong to the routing manager.
     */
    public void stop() {
        // The base class is stopped first, then every media manager, and finally the worker
        // thread.
        super.stop();
		
        // all managers has to be stopped
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).stop();
        }
        internalThread.terminate();
    }
	
    
    /**
     * Adds the thread as error handler to receive error events
     * from all media manager(s) that belong to this routing protocol.
     * 
     * @param handler thread that handles error events
     */
    public void addErrorHandler(PalcomThread handler) {
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).addErrorHandler(handler);
        }
    }
	
    
    /**
     * Adds a new media manager to the routing manager.
     * <p>
     * The new media manager is added last and so it is the
     * least prioritized network protocol.
     * </p>
     * 
     * @param manager media manager added for the routing
     */
    public void addMediaManager(MediaManager manager) {
        // The internal thread is registered for both event kinds so events from the new manager
        // are handled like those of the others.
        manager.registerForHeartBeats(internalThread);
        manager.registerAsListener(internalThread);
		
        // Values given earlier to the setters are not passed to this manager. They must be set
        // again to reach it.
        managers.add(manager);
    }
	
    
    /**
     * Sets the local device cache.
     * <p>
     * If the manager is replaced at the runtime and the
     * device cache has already been set for the old manager,
     * the cache has to be sent to the new manager.
     * </p>
     * 
     * @see ist.palcom.routing.AbstractRoutingManager2#setLocalDeviceCache(java.lang.String)
     */
    public void setLocalDeviceCache(String localDeviceCache) {
        // Only the managers registered now receive the value. A manager added later does not.
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).setLocalDeviceCache(localDeviceCache);
        }
    }
	
    
    /**
	 * Gets the local device cache.
     * 
     * @see ist.palcom.routing.AbstractRoutingManager2#getLocalDeviceCache()
	 */
    public String getLocalDeviceCache() {
        if (!managers.isEmpty()) {
            // Only the first, most prioritized manager is asked. This assumes all managers were
            // given the same cache through setLocalDeviceCache.
            return ((MediaManager) managers.get(0)).getLocalDeviceCache();
        }
        // With no managers there is no cache to report.
        return null;
    }
	
    
    /**
     * Sets the local device ID.
     * <p>
     * If the manager is replaced at the runtime and the
     * device ID has already been set for the old manager,
     * the ID has to be sent to the new manager.
     * </p>
     * 
     * @see ist.palcom.routing.AbstractRoutingManager2#setLocalDeviceID(java.lang.String)
     */
    public void setLocalDeviceID(String localDeviceID) {
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).setLocalDeviceID(localDeviceID);
        }
    }
	
    
    /**
     * Sets the local status flag.
     * <p>
     * If the manager is replaced at the runtime and the
     * status flag has already been set for the old manager,
     * the flag has to be sent to the new manager.
     * </p>
     * 
     * @see ist.palcom.mal.MediaManager#setLocalStatusFlag(byte)
     */
    public void setLocalStatusFlag(byte statusFlag) {
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).setLocalStatusFlag(statusFlag);
        }
    }


    /**
     * Sets the local status flag.
     * <p>
     * If the manager is replaced at the runtime and the status flag
     * has already been set for the old manager, the flag has to be
     * sent to the new manager.
     * </p>
     * 
     * @see ist.palcom.mal.MediaManager#setLocalStatusFlag(byte)
     */
    public void setLocalStatusFlag(int statusFlag) {
        // The cast keeps only the low 8 bits. For example, 300 becomes 44.
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).setLocalStatusFlag((byte) statusFlag);
        }
    }


    /**
     * Sets the version of the discovery filter.
     * <p>
     * If the manager is replaced at the runtime and the
     * version of the discovery filter has already been set
     * for the old manager, it has to be sent to the new manager.
     * </p>
     * 
     * @see ist.palcom.routing.AbstractRoutingManager2#setLocalDiscoveryVersion(java.lang.String)
     */
    public void setLocalDiscoveryVersion(String discoveryVersion) {
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).setLocalDiscoveryVersion(discoveryVersion);
        }
    }


    /**
     * A selector for specifying what kind of heart beats are accepted.
     *
     * @see ist.palcom.mal.MediaManager#setDiscoverySelector(ist.palcom.resource.descriptor.Selector)
     */
    public void setDiscoverySelector(Selector selector) {
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).setDiscoverySelector(selector);
        }
    }


    /**
     * Sends a directed message to a device specified by the
     * device ID.
     * <p>
     * If the device has not been registered to any of the
     * registered media managers, the send will fail.
     * </p>
     * 
     * @param   message          the message to be sent
     * @param   receiverDeviceID the receivers device ID
     * @return true if the message can be sent
     * @see ist.palcom.mal.MediaManager#send(ist.palcom.mal.Message, java.lang.String)
     */
    public boolean send(Message message, String receiverDeviceID) {
        // The message is marked before any manager is checked, so it stays marked even when false
        // is returned.
        message = markMessage(message);
        Iterator itr = managers.iterator();
        while (itr.hasNext()) {
            MediaManager manager = (MediaManager) itr.next();
            // Only the first manager in priority order that knows the device is used. Later
            // managers are not tried, even if this one fails to send.
            if (manager.isDeviceRegistered(receiverDeviceID)) {
                Message[] messages = {message};
                // chop if maximum buffer size greater or equal to zero
                if (getSendBufferSize(receiverDeviceID) >= 0) {
                    messages = getChoppedMessageHandler()
                    .chopMessage(getSendBufferSize(receiverDeviceID),
                                 message);
                }
                boolean success = true;
                // Every chunk is attempted even after a failure. The result is false if any chunk
                // failed.
                for (int i = 0; i < messages.length; i++) {
                    if (!manager.send(messages[i], receiverDeviceID)) {
                        success = false;
                    }
                }
				
                return success;
            }
        }
        return false; // the message is not send
    }
	
    /**
     * Broadcast a message in the network.
     * <p>
     * This method broadcasts a non-directed message to all possible
     * network nodes using each registered MAL.
     * </p>
     * 
     * @param message the message to be broadcasted
     * @see ist.palcom.mal.MediaManager#sendBroadcast(ist.palcom.mal.Message)
     */
    public void sendBroadcast(Message message) {
        message = markMessage(message);
        Message[] messages = {message};
        // chop if maximum buffer size greater or equal to zero
        if (getSendBufferSize(null) >= 0) {
            messages = getChoppedMessageHandler()
            	.chopMessage(getSendBufferSize(null), message);
        }
		
        // Chunks form the outer loop, so each chunk reaches all managers before the next chunk is
        // sent.
        for (int j = 0; j < messages.length; j++) {
            for (int i = 0; i < managers.size(); i++) {            
                MediaManager manager = (MediaManager) managers.get(i);
                manager.sendBroadcast(messages[j]);
	        }
        }
    }
	
    /**
     * Forwards a broadcast message to all MALs excludes specified media manager.
     * <p>
     * This method forwards a non-directed message to all possible
     * network nodes using each MAL except the specified.
     * </p>
     * 
     * @param message the message to be broadcasted
     * @param source the manager excluded in the forward send
     * @see ist.palcom.mal.MediaManager#sendBroadcast(ist.palcom.mal.Message)
     */
    private void sendBroadcast(Message message, MediaManager source) {
        message = markMessage(message);
        Message[] messages = {message};
        // chop if maximum buffer size greater or equal to zero
        if (getSendBufferSize(null) >= 0) {
            messages = getChoppedMessageHandler()
            	.chopMessage(getSendBufferSize(null), message);
        }
		
        for (int j = 0; j < messages.length; j++) {
            for (int i = 0; i < managers.size(); i++) {            
                MediaManager manager = (MediaManager) managers.get(i);
                // The manager the message came from is skipped so the broadcast is not echoed back
                // onto the same medium.
                if(!manager.equals(source)) {
                    manager.sendBroadcast(messages[j]);
                }
	        }
        }
    }
	
    /**
     * Forwards a broadcast message to the specified MAL only.
     * <p>
     * This is for sending the non routed messages from other MALs.
     * </p>
     * 
     * @param message the message to be broadcasted
     * @param destination the manager destination in the send
     * @see ist.palcom.mal.MediaManager#sendBroadcast(ist.palcom.mal.Message)
     */
    private void sendBroadcastToSpecifiedMAL(Message message, MediaManager destination) { 
        if (!managers.isEmpty()) {
            // find the mal manager to send the messages
            MediaManager manager = (MediaManager) managers.get(0);
            int index = 0;
            while(index<managers.size() && !manager.equals(destination)) {
                index++;
                manager = (MediaManager) managers.get(index);
            }
            if(index<managers.size()) {
                manager.sendBroadcast(message);
            }
        }
    }
	
    
    /**
     * Sends a heart attack message to other network nodes.
     * <p>
     * Sends the message to all registered media managers.
     * </p>
     * 
     * @see ist.palcom.mal.MediaManager#sendHeartAttack()
     */
    public void sendHeartAttack() {
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).sendHeartAttack();
        }
    }
	
    /**
     * Registers caller (normally resource manager) for heart beat events.
     * 
     * @param resourceManager thread receiving the heart beat events
     * @see ist.palcom.mal.MediaManager#registerForHeartBeats(ist.palcom.palcomthreads.PalcomThread)
     */
    public void registerForHeartBeats(PalcomThread resourceManager) {
        // The resource manager is not registered with the media managers directly. The internal
        // thread receives the heart beats, passes them on and relays devices across media.
        heartBeatReceiver = resourceManager;
        for (int i = 0; i < managers.size(); i++) {
            MediaManager manager = (MediaManager) managers.get(i);
            manager.registerForHeartBeats(internalThread);
        }
    }
	
    /**
     * Sends a heart beat message.
     * <p>
     * The heart beat is sent with the routing mark on all
     * registered media managers.
     * </p>
     * 
     * @param isHeartBeatAck <code>true</code> if the heart beat message is an ack message
     * @see ist.palcom.mal.MediaManager#sendHeartBeat(boolean, ist.palcom.collections.LinkedList)
     */
    public void sendHeartBeat(boolean isHeartBeatAck) {
        // send to all registered media managers
        for (int i = 0; i < managers.size(); i++) {
            MediaManager manager = (MediaManager) managers.get(i);
	    
            // Each manager gets its own header list and node. The mark carries markID so relayed
            // heart beats that come back are recognised in run() and not relayed again.
            MessageHeaderNode hNode =
		new MessageHeaderNode(
				      (byte) 77,
				      new String[] { ROUTING_MARK, markID });
			LinkedList headerNodes = new LinkedList();
		    headerNodes.insertFirst(hNode);
            manager.sendHeartBeat(isHeartBeatAck, headerNodes);
        }
    }
	
    
    /**
     * Unregisters a given device ID from all registered media manager(s).
     * <p>
     * After this the device is not reachable using any of the media managers.
     * </p>
     * 
     * @param deviceID device ID unregistered
     * @see ist.palcom.mal.MediaManager#unRegisterDevice(java.lang.String)
     */
    public void unregisterDevice(String deviceID) {
        super.unregisterDevice(deviceID);
        for (int i = 0; i < managers.size(); i++) {
            ((MediaManager) managers.get(i)).unRegisterDevice(deviceID);
        }
	
        // getShortID creates a mapping if the device had none, and it is removed again at once.
        // The counter still advances in that case.
        unRegisterShortID(getShortID(deviceID));
    }
	
    
    /**
     * Registers caller (normally communication manager) as listener
     * for incoming messages.
     * <p>
     * Thread receiving message events but not other kind of events.
     * </p>
     * 
     * @param communicationManager thread receiving message events
     * @see ist.palcom.mal.MediaManager#registerAsListener(ist.palcom.palcomthreads.PalcomThread)
     * @see ist.palcom.palcomthreads.PalcomScheduler#scheduleThread(ist.palcom.palcomthreads.PalcomThread)
     */
    public void registerAsListener(PalcomThread communicationManager) {
        // The handler is set before the internal thread is scheduled, because run() passes message
        // events to it without a null check.
        communicationHandlerThread = communicationManager;
        // the internal thread listens to all media managers
        for (int i = 0; i < managers.size(); i++) {
            MediaManager manager = (MediaManager) managers.get(i);
            manager.registerAsListener(internalThread);
        }
        // The internal thread is only scheduled here. Registering it with media managers elsewhere
        // does not start it.
        scheduler.scheduleThread(internalThread);
    }
	
    // *****************
    // * private boxes *
    // *****************
	
    /**
     * Gets the maximum send buffer size of the MAL that has the
     * specified device ID registered, otherwise the smallest maximum
     * send buffer size among all registered MALs.
     * 
     * @param deviceID the device ID of the receiver
     * @return maximum send buffer size to use for the device ID
     */
    private int getSendBufferSize(String deviceID) {
        if (deviceID != null) {
            // get mal manager that has the device registered
            Iterator itr = managers.iterator();
            while (itr.hasNext()) {
                MediaManager manager = (MediaManager) itr.next();
                // A device-specific lookup returns the size of the first manager that has the
                // device, in priority order.
                if (manager.isDeviceRegistered(deviceID)) {
                    return manager.getSendBufferSize();
                } 
            }
        }
		
        // get the smallest send buffer size of all 
        // MAL managers (for broadcast messages)
        int smallest = ((MediaManager) managers.get(0)).getSendBufferSize();
        for (int i = 0; i < managers.size(); i++) {
            int size = ((MediaManager) managers.get(i)).getSendBufferSize();
            if (size < smallest) {
                smallest = size;
            }
        }
        return smallest;
    }
	
    /**
     * Gets the short ID (mapping from device ID) that is local to
     * this routing manager.
     * 
     * @param deviceID the long ID of the device
     * @return the short ID describing shortly the device
     */
    private String getShortID(String deviceID) {
        // Short IDs are found by position: the index of the device ID in values() is used as an
        // index into keySet().toArray(). This only works while both list the entries in the same
        // order.
        ArrayList devices = deviceIDs.values();
        int index = devices.indexOf(deviceID);
        String shortID = null;
        LinearSet shortIDs = deviceIDs.keySet();
        Object[] shortIDArray = shortIDs.toArray();
        if (index >= 0) { // short ID already exists
            shortID = (String) shortIDArray[index];
        } else { // new short ID must be generated
            // An unknown device gets a fresh short ID and is stored, so this lookup also registers
            // the device. The counter only grows, so IDs are never reused after removal. For
            // example, counter 1 gives "shID1" and the next new device gets "shID2".
            shortID = "shID" + shortIDCounter;
            shortIDCounter++;
			
            // store it in the map
            deviceIDs.put(shortID, deviceID);
        }
        return shortID;
    }
	
    /**
     * Gets the device ID that is mapped with the short ID. If no ID
     * is found from the map, the method returns <code>null</code>.
     * 
     * @param shortID the short ID describing shortly the device
     * @return the long ID of the device
     */
    private String getRegisteredDeviceID(String shortID) {
        return (String) deviceIDs.get(shortID);
    }
	
    /**
     * Removes the short ID from the map. If the short ID does not
     * exist, no operation is performed.
     * 
     * @param shortID the short ID describing shortly the device
     */
    private void unRegisterShortID(String shortID) {
        deviceIDs.remove(shortID);
    }
	
	/**
	 * Marks the message.
	 * The markings is done by using the mark string.
	 * The mark has the first element <i>&lt;R&gt;</i> and 
	 * followed with own mark identification.
	 */
	private Message markMessage(Message message) {
		// Finds the first format 77 node whose element 0 is "<R>". Every format 77 node must carry
		// at least one element, because element 0 is read without a length check.
		MessageHeaderNode searchNode = 
			(MessageHeaderNode) message.getHeaderNodes().getFirst();
		// find the routing mark node
		while (searchNode != null &&
				((searchNode.getFormatIdentifier() != 77) ||
				!searchNode.getData()[0].equals(ROUTING_MARK))) {
			searchNode = (MessageHeaderNode) searchNode.getNext();
		}
		if (searchNode != null) { // mark the message
			String[] data = searchNode.getData();
			// The mark node is taken out and a new, one-element-longer node is added last. The
			// message object itself is changed and returned, so the caller's message carries the
			// mark afterwards.
			message.getHeaderNodes().remove(searchNode);
			String[] newData = new String[data.length +1];
			for (int i = 0; i < data.length; i++) {
				newData[i] = data[i];
			}
			newData[newData.length -1] = markID;
			message.insertHeaderNodeLast(new MessageHeaderNode(
					(byte) 77,
					newData));
		} else {
			// the message does not include the routing 'mark'
			// add it
			message.insertHeaderNodeLast(new MessageHeaderNode(
					(byte) 77,
					new String[] {ROUTING_MARK, markID}));
		}
	
		return message;
	}

	/**
     * {@inheritDoc}
     */
	public URL[] getDefaultGroupAddresses() {
		// This manager offers no group addresses. Callers get null.
		return null;
	}

	
    /**
     * {@inheritDoc}
     */
		public void stopReceiving(URL groupAddress, PalcomThread listener) {
		}


    /**
     * {@inheritDoc}
     */
	public URL startReceiving(URL groupAddress, PalcomThread listener) {
		// Receiving on group addresses is not provided here. Callers always get null.
		return null;
	}


    /**
     * {@inheritDoc}
     */
	public void stopReceiving(PalcomThread listener) {
	}


    /**
     * {@inheritDoc}
     */
	public URL startReceiving(PalcomThread listener) {
		return null;
	}


    /**
     * {@inheritDoc}
     */
	public Selector startReceiving2(PalcomThread listener) {
		return null;
	}
	
	
    /**
     * {@inheritDoc}
     */
	public void stopReceiving(Selector selector) {
	}


    /**
     * {@inheritDoc}
     */
	public void stopReceiving(URL subnetAddress) {
	}


    /**
     * {@inheritDoc}
     */
	public boolean send(Message msg, URN sender, Selector senderSelector,
						URN receiver, Selector receiverSelector) {

		// Unlike send(Message, String), this path neither marks nor chops the message.
		Iterator itr = managers.iterator();
		while (itr.hasNext()) {
			MediaManager manager = (MediaManager) itr.next();
			if (manager.isDeviceRegistered(receiver.getDeviceURN().toString())) {
				return manager.send(msg, receiver.getDeviceURN().toString());
			} 
		}
		return false;
	}
	
    // ***************************
    // * internal class - thread *
    // ***************************
	
    /**
     * A worker thread that handles the incoming events
     * rising from registered media managers.
     * <p>
     * This thread takes care of different kind of events
     * and inserts them back to the queues from which they are
     * handled to the actual receivers.
     * </p>
     */
    private class MessageThread extends PalcomPriorityThread {
        /**
         * The latest event that the worker received.
         */
        private Event event = null;
        
        /**
         * Creates a new message thread.
         */
        public MessageThread() {
            super();
        }
        
        /**
         * Main method of the thread that executes the
         * actual functionality of the worker thread.
         */
        public void run() {
            while (true) { // infinite loop for receiving events
                event = waitEvent();
                if (event instanceof MessageEvent) { // a message arrived
                    Message message = ((MessageEvent) event).getMessage();
                    LinkedList headerNodes = message.getHeaderNodes();
                    // check if the message has <s> node included
                    MessageHeaderNode searchNode =
                        (MessageHeaderNode) headerNodes.getFirst();
                    // go through the header nodes
                    while (searchNode != null &&
                           (searchNode.getFormatIdentifier() != 115)) {
                        searchNode = (MessageHeaderNode) searchNode.getNext();
                    }
                    // An <s> (format 115) node means a peer routed this message. It is removed and
                    // the content is rebuilt from the raw data, keeping the sender ID of the
                    // received message.
                    if (searchNode != null) { // <s> node exists
                        // remove it
                        headerNodes.remove(searchNode);
                        // it is transferred in content (raw data)
                        Message routedMessage = adjustMessageRawData(message);
                        // set the sender information
                        routedMessage.setSenderDeviceID(message.getSenderDeviceID());
                        // it is transferred in header nodes
                        routedMessage.setHeaderNodes(headerNodes);
						
                        message = routedMessage;
                    }
			    
                    // Header nodes are read again because the message may have been replaced
                    // above.
                    headerNodes = message.getHeaderNodes();
                    // check if the message has <r> node included
                    searchNode = (MessageHeaderNode) headerNodes.getFirst();
                    // go through the header nodes
                    while (searchNode != null &&
                           (searchNode.getFormatIdentifier() != 114)) {
                        searchNode = (MessageHeaderNode) searchNode.getNext();
                    }
			    
                    // Every sender is given a short ID, so the map grows with each new sender
                    // seen. The <s> node lets the next hop answer through this manager.
                    String senderShortID = getShortID(message.getSenderDeviceID());
                    MessageHeaderNode routingSNode =
                        new MessageHeaderNode(
                        		(byte) 115,
                                new String[] { senderShortID });
		    
						
                    // An <r> (format 114) node carries the receiver's short ID and asks this
                    // manager to forward the message. A message that already has this manager's
                    // mark is dropped to stop loops.
                    if (searchNode != null) { // <r> node exists
                        // the message has to be forwarded to the correct device
                        // but only if the mark is not included
                        if (!isMarked(message)) {
                            // get the short ID
                            String receiverShortID =
                                searchNode.getData()[0];
                            // map short ID to ID
                            String deviceID = getRegisteredDeviceID(receiverShortID);
				    
                            headerNodes.remove(searchNode);
                            // add back sender information <s> node
					
                            headerNodes.insertLast(routingSNode);
                            // it is transferred in content (raw data)
                            Message routedMessage = adjustMessageRawData(message);
                            // no need to transfer sender information
                            // since there is not any but is transferred in header nodes
                            routedMessage.setHeaderNodes(headerNodes);
									
                            // rebuildChopped yields null until all chunks of a chopped message
                            // have arrived. Only a complete message is sent on.
                            routedMessage = getChoppedMessageHandler()
                            				.rebuildChopped(routedMessage);
                            // check if whole message just arrived
                            if (routedMessage != null) {
                            	// send the message onward to the next receiver
                            	send(routedMessage, deviceID);
                            }
                        }
                    } else { // <r> node does not exist
                        // 1. handle the messages at this level
						
                        // check chopped messages
                        message = getChoppedMessageHandler()
									.rebuildChopped(message);
                        // check if whole message just arrived
                        if (message != null) {
                        	// build a new event of the same kind and set the message data
                        	// and send it to the queue from which the thread pick its messages
                        	MessageEvent changedEvent = new MessageEvent(message, ((MessageEvent) event).getSource());
                        	// A new event is built so the handler gets the rebuilt message while
                        	// keeping the original source manager.
                        	communicationHandlerThread.putEvent(changedEvent);

                        	// 2. broadcast the message if marks are missing and
                        	// the message type is correct
	
                        	// forward the messages if they are not marked
                        	if (!isMarked(message)) {
								// Only messages without this manager's mark are forwarded. The
								// first header node decides whether forwarding happens at all.
								MessageHeaderNode hNode =
									(MessageHeaderNode) headerNodes.getFirst();
								if (hNode != null) {
									byte formatIdentifier =
										hNode.getFormatIdentifier();
									// make a copy of the received message for
									// broadcast purpose and add back sender
									// information <s> node
									Message forwardMsg = message.getCopy();
									// The <s> node is added to a copy so the message already
									// handed to the handler is not changed.
									headerNodes = forwardMsg.getHeaderNodes();
									headerNodes.insertLast(routingSNode);
											
									// only the messages of some formats
									// are forwarded
									if (formatIdentifier == 99) {
										// format 99 is forwarded only with
										// function identification 98
										if (hNode.getFunctionIdentifier() == 98) {
											// send the message to other media managers
											sendBroadcast(forwardMsg, (MediaManager) ((MessageEvent) event).getSource());
										}
									} else if (formatIdentifier == 80) {
										// send the message to all other media managers
										sendBroadcast(forwardMsg, (MediaManager) ((MessageEvent) event).getSource());
									}
								}
							}
						}
					}	
				} // heart beat event 
				else if (event instanceof HeartBeatEvent) 
                { 
	                // 1. handle the messages at this level
                    if (heartBeatReceiver != null) {
                    	heartBeatReceiver.putEvent(event);
                    }
	                // 2. if the heart beat is not marked and not an ack,
	                // send the devices registered at the other media managers
	                // as heart beats to the media manager it came from.

						HeartBeatEvent hEvent =
							(HeartBeatEvent) event;

	               // Heart beats that already carry this manager's mark are not relayed again.
	               // Element 0 is "<R>" itself, so the search starts at 1.
	               ArrayList marks = hEvent.getMarks();
	               boolean marked = false;
	               for (int j = 0; j < marks.size(); j++) {
	                	String[] mark = (String[]) marks.get(j);
	                	if (mark[0].equals(ROUTING_MARK)) {
							for (int k = 1; k < mark.length; k++) {
								if (markID.equals(mark[k])) {
									marked = true;
								}
							}
	                	}
	                }
			    
	                if (!marked) {
                    	HeartBeat heartBeat = hEvent.getHeartBeat();
                    	// Acks are not relayed, only ordinary heart beats.
                    	if (!heartBeat.getIsHeartBeatAck()) {
	                    	for (int i = 0; i < managers.size(); i++) {
		                    	MediaManager manager =
									(MediaManager) managers.get(i);
		                        // skip the manager the heart beat came from
								
	                    		if (!( (MediaManager)(hEvent.getSource())).equals(manager)) {
									
		                            // send the other registered devices as heart beat messages
		                            ArrayList registeredDevices = manager.getRegisteredDevices();
		                            for (int k = 0; k < registeredDevices.size(); k++) {
									DeviceCacheObject device =
										(DeviceCacheObject) registeredDevices.get(k);
										// skip the devices that are already
										// registered at the source manager
									if (!(((MediaManager) hEvent.getSource()).isDeviceRegistered(device.getDeviceID()))) {
										// get the short ID
				                        String shortID = getShortID(device.getDeviceID());
	
										// make the heart beat node
											MessageHeaderNode heartBeatNode =
												new MessageHeaderNode(
													(byte) 72,
													new String[] {device.getDeviceCache(), device.getDeviceStatus()});
											// make the sender node
											MessageHeaderNode routingSNode =
	                                    		new MessageHeaderNode(
	                                    			(byte) 115,
												new String[] { shortID });
											
											Message message = new Message();
											LinkedList headerNodes = new LinkedList();
	
											// build the message
											headerNodes.insertFirst(heartBeatNode);
											headerNodes.insertLast(routingSNode);
											
											message.setHeaderNodes(headerNodes);
											
											// send the message to the media manager
											// the heart beat came from
											sendBroadcastToSpecifiedMAL(message, 
														(MediaManager) hEvent.getSource());
										}
									}
								}
							}
						}
					}
				}
				else if (event instanceof HeartAttackEvent) 
				{
					// 1. handle the messages at this level
					if (heartBeatReceiver != null) {
						// The heart attack is always passed to the resource manager, even when it
						// is not forwarded below.
						heartBeatReceiver.putEvent(event);
					}
					
					// 2. send the heart attack event to other network nodes.
	
					// firstly check if marks include the own mark identification;
					// if it exists, the forward of the heart attack message
					// has been already done.
	
						HeartAttackEvent hEvent =
							(HeartAttackEvent) event;
	
	                ArrayList marks = hEvent.getMarks();
	                boolean marked = false;
	                for (int j = 0; j < marks.size(); j++) {
	                	String[] mark = (String[]) marks.get(j);
	                	if (mark[0].equals(ROUTING_MARK)) {
	                		for (int k = 0; k < mark.length; k++) {
	                			if (markID.equals(mark[k])) {
	                				marked = true;
	                			}
	                		}
	                	}
	                }
					
						// A marked heart attack has already been forwarded by this manager, so it
						// is not sent again.
						if (!marked) {
						// The short ID is looked up (or created) and then dropped from the map. It
						// is still used below as the <s> sender data of the forwarded heart
						// attack.
						String shortID = getShortID(hEvent.getDeviceID());
						unRegisterShortID(shortID);
	
						// make the heart attack node
						MessageHeaderNode heartAttackNode =
		                    new MessageHeaderNode((byte) 88);
	
			            // make the sender node
	                    MessageHeaderNode routingSNode =
	                        new MessageHeaderNode((byte) 115,
			            						new String[] { shortID });
	
						// build the message with the received marks
						Message routedMessage = new Message();
						LinkedList headerNodes = new LinkedList();
						headerNodes.insertFirst(heartAttackNode);
						headerNodes.insertLast(routingSNode);
						// The received marks are copied as format 77 nodes. sendBroadcast then
						// appends this manager's markID to the first <R> node, so the receivers
						// will see every manager that has already forwarded it.
						for (int j = 0; j < marks.size(); j++) {
							headerNodes.insertLast(
										new MessageHeaderNode(
											(byte) 77,
											(String[]) marks.get(j)));							
						}
						routedMessage.setHeaderNodes(headerNodes);
											
						// send the message (broadcast message) to other media 
						// managers but not to the one from which the received
						sendBroadcast(routedMessage, (MediaManager) ((HeartAttackEvent) event).getSource());
					}
				}
            }
        }
        
        /**
         * Checks if the message has incluced a mark and is this device
         * already marked.
         *
         * @param message message that is checked
         *
         * @return <code>true</code> if already marked, <code>false</code> otherwise
         */
        private boolean isMarked(Message message) {
            // find the routing mark node
            MessageHeaderNode searchNode = 
                (MessageHeaderNode) message.getHeaderNodes().getFirst();
            // Only the first format 77 node starting with "<R>" is checked. Any later mark nodes
            // are ignored.
            while (searchNode != null &&
                    ((searchNode.getFormatIdentifier() != 77) ||
                    !searchNode.getData()[0].equals(ROUTING_MARK))) {
                searchNode = (MessageHeaderNode) searchNode.getNext();
            }
            if (searchNode != null) { // mark exists
                String[] data = searchNode.getData();
                // All elements are compared, including element 0, against markID.
                for (int i = 0; i < data.length; i++) {
                    if (data[i].equals(markID)) {
                        // no need to forward, since the message
                        // has already been routed
                        return true;
                    }
                }
            }
            return false;
        }
    }	

}
