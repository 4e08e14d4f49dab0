package ist.palcom.messaging;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;

/**
 * Point-to-point messaging between a local receiver thread and a selector on a remote device,
 * on top of the communication manager.
 */
public class PointToPointManager {

	private CommunicationManager communicationManager;

	/**
	 * @param communicationManager the communication manager that carries the messages
	 */
	public PointToPointManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	/**
	 * Gives the thread a new selector; messages sent to that selector arrive at the thread as
	 * MessageEvents.
	 * 
	 * @param receiver the thread to receive the messages
	 * @return the selector that remote devices send to
	 */
	public Selector startReceiving2(PalcomThread receiver) {
		// stopReceiving ends every selector gained this way for the thread.
		return communicationManager.startReceiving2(receiver);
	}

	/**
	 * Stops the thread from receiving on all of its selectors.
	 * 
	 * @param receiver the thread
	 */
	public void stopReceiving(PalcomThread receiver) {
		communicationManager.stopReceiving(receiver);
	}

	/**
	 * Sends a message to a selector on a remote device.
	 * 
	 * @param message the message
	 * @param senderSelector the local selector that an answer goes to
	 * @param receiverDeviceID the remote device
	 * @param receiverSelector the selector on the remote device
	 * @param reliable true if the message must be acknowledged and resent until it is
	 * @return false if the message could not be handed on
	 */
	public boolean send(Message message, Selector senderSelector, DeviceID receiverDeviceID,
			Selector receiverSelector, boolean reliable) {
		// The communication manager takes the receiver selector before the sender selector, the
		// reverse of this method's parameters. Keep that order if the call is changed. False when
		// the communication manager does not accept the message.
		return communicationManager.sendSingleShot(message, receiverDeviceID, receiverSelector,
				senderSelector, reliable);
	}
}
