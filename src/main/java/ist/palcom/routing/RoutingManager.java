package ist.palcom.routing;

import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

/**
 * The class that handles all routing of messages to the different mediamanagers
 */
public interface RoutingManager extends IHgraphNode {

	/**
	 * Stops a thread from receiving messages with the receive selector defined
	 * as matching all messages
	 * 
	 * @param thread the thread to handle the messages
	 */
	public void stopReceiving(PalcomThread thread);

	/**
	 * Stops a thread from receiving messages with the selected receive selector
	 * 
	 * @param selector the selector to stop receiving with
	 */
	public void stopReceiving(Selector selector);

	/**
	 * Use this method to send a message to a remote device
	 * 
	 * @param message the message to send
	 * @param senderURNpath the urn path of the service that should be the sender. 
	 * This service MUST be a local service!!
	 * If this information should be set by, for example, the device manager, this value may be null.
	 * @param senderSelector the selector that should accompany the message to allow the return of the message 
	 * (response). If used without a senderservice urn, this value may be null.
	 * @param receiverURNpath the urn path of the service that should receive the message. If used with method it is a 
	 * remote resource
	 * If this information should be set by, for example, the device manager, this value may be null.
	 * @param receiverSelector the selector used to mark the receive service and match a selector request (if any). 
	 * @return success / fail. Be aware that this result does not mean that the sending actually went through or that the device has been marked as suspended, but rather that
	 * it was impossible to handle the message from a protocol perspective. This may be because no deviceID has been passed to the senderservice or that no media manager was available to manage the request.
	 * It is expected that the application programmer handle these exceptions and notify the user of these error conditions and hope that mediamanagers being able to send the message will be started or that a correct deviceID will arrive.
	 * The reason for this to take place is that only a media manager knows if the deviceID can be found.
	 * (This may be the case of connecting to a remote peer using future transport mediums)
	 */
	public boolean send(Message message, URN senderURNpath, Selector senderSelector, URN receiverURNpath, Selector receiverSelector);
	
	/**
	 * Use this method to send a message to a remote device
	 * 
	 * @param message the message to send
	 * @param receiverDeviceID the device ID of the remote device to receive the message
	 * @return success / fail. Be aware that this result does not mean that the sending actually went through or that the device has been marked as suspended, but rather that
	 * it was impossible to handle the message from a protocol perspective. This may be because no deviceID has been passed to the senderservice or that no media manager was available to manage the request.
	 * It is expected that the application programmer handle these exceptions and notify the user of these error conditions and hope that mediamanagers being able to send the message will be started or that a correct deviceID will arrive.
	 * The reason for this to take place is that only a media manager knows if the deviceID can be found.
	 * (This may be the case of connecting to a remote peer using future transport mediums)
	 */
	public boolean send(Message message, String receiverDeviceID);

	/**
	 * Stops the media manager and all associated processes (threads) if existing
	 */
	public void stop();

	/**
	 * Registers a new thread as an errorhandler.
	 * A thread that will receive messages about exceptions that occur in the media manager.
	 * (No matter the type of media manager it is)
	 * 
	 * @param communicationHandler the handler
	 */
	public void addErrorHandler(PalcomThread communicationHandler);

	/**
	 * Gives the media manager the path to the device cache.
	 * @param path the abolute pathname for the cache file.
	 */
	public void setLocalDeviceCache(String path);

	/**
	 * Gets the full pathname for the device chache file
	 * @return The absolute pathname or null if none set.
	 */
	public String getLocalDeviceCache();

	/**
	 * sets the deviceid for this device.
	 * NOTE : This MUST BE DONE. A Device that is not assigned an ID will not be able to be discovered.
	 * 
	 * @param deviceID the Device ID for this device
	 */
	public void setLocalDeviceID(String deviceID);

	/**
	 * Sets the status flag for this device.
	 * 
	 * @param statusFlag A byte value representing a statusflag, such as SUSPENDING or HEARTBEATENABLED
	 */
	public void setLocalStatusFlag(byte statusFlag);

	/**
	 * Sets the local discovery protocol versionnumber.
	 * this will be transmitted in a discovery message to other devices
	 * @param version the version as a string
	 */
	public void setLocalDiscoveryVersion(String version);

	/**
	 * Sets the selector for the discovery of the device.
	 * This will be transmitted once during a discovery process
	 * @param selector the discovery selector
	 */
	public void setDiscoverySelector(Selector selector);

	/**
	 * Sends a message to all local nodes
	 * 
	 * @param message the message to send
	 */
	public void sendBroadcast(Message message);

	/**
	 * Sends a Heartattack to all other known devices
	 */
	public void sendHeartAttack();

	/**
	 * Registers a thread to receive messages from the media manager
	 * @param thread the PalcomThread to receive all Event requests or Messages
	 */
	public void registerAsListener(PalcomThread thread);

	/**
	 * Registers a thread to receive heartbeat messages, used for discoveryversion checks
	 * 
	 * @param thread a thread to receive an event request upon a heartbeat request
	 */
	public void registerForHeartBeats(PalcomThread thread);

	/**
	 * Sends a Heartbeat message to all other known devices
	 * @param isHeartBeatAck true if the heartbeat is an acknowledgement
	 */
	public void sendHeartBeat(boolean isHeartBeatAck);

	/**
	 * Removes all references to a device and frees all allocated resources in the media manager
	 * @param deviceID the Device ID of the device to remove
	 */
	public void unregisterDevice(String deviceID);
}
