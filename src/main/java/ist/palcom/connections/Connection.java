/*
 * Represents one end of a connection to a remote device, identified by a local selector on which
 * this end receives and a remote selector to which it sends. Outgoing messages get a connection
 * header and go through the CommunicationManager. Incoming ones arrive from the manager's receiver
 * thread through messageReceived and are queued as MessageEvents to each registered receiver
 * thread. Closing sends a disconnect message and queues a ConnectionEvent with connected false to
 * each disconnect receiver, and the open flag makes repeated calls do nothing. The IHgraphNode
 * methods forward to _node.
 */
package ist.palcom.connections;

import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;

import java.util.Iterator;

/**
 * This class implements a (virtual) connection to the remote device.
 */
public class Connection implements IHgraphNode {
	private IHgraphNode _node;
	private CommunicationManager communicationManager;
	private Selector localSelector;
	private Selector remoteSelector;
	private DeviceID remoteDeviceID;
	/**
	 * Starts true, and is cleared by close or by the manager when a newer connection from the same
	 * remote end replaces this one.
	 */
	private boolean open;

	private LinkedList messageReceivers;
	private LinkedList disconnectReceivers;

	/**
	 * The manager must call setLocalSelector and setRemoteSelector before the connection is used
	 * for sending or for matching incoming messages.
	 */
	protected Connection(CommunicationManager communicationManager, DeviceID remoteDeviceID, ConnectionsXMLFactory factory) {
		this.communicationManager = communicationManager;
		this.messageReceivers = new LinkedList();
		this.disconnectReceivers = new LinkedList();
		this.remoteDeviceID = remoteDeviceID;
		this.open = true;
	}

	public DeviceID getRemoteDeviceID() {
    return remoteDeviceID;
  }

  protected void setLocalSelector(Selector localSelector) {
		this.localSelector = localSelector;
	}

	protected void setRemoteSelector(Selector remoteSelector) {
		this.remoteSelector = remoteSelector;
	}

	public Selector getLocalSelector() {
	  return localSelector;
	}

	public Selector getRemoteSelector() {
	  return remoteSelector;
	}

	/**
	 * Sets the open state and returns the state it had before.
	 */
	boolean setOpen(boolean value) {
		// Returning the old value lets callers act only on the open-to-closed transition: the
		// first close gets true, and later ones get false.
		boolean previousValue = open;
		open = value;
		return previousValue;
	}

	public void close() {
		// Only the call that flips open from true to false sends the disconnect and notifies
		// listeners. When the peer answers a disconnect with its own, the close it triggers here
		// is a no-op.
		if (setOpen(false)) {
			sendDisconnectMessage();
			fireDisconnected();
		}
	}

	/**
	 * Send a message over the connection
	 */
	public void sendMessage(Message message) {
		// format 'c', function 'm' (message)
		MessageHeaderNode hNode = new MessageHeaderNode((byte) 99, (byte) 109, new String[] {remoteSelector.toString()});
		// The header names the remote selector, which the receiving manager compares with its
		// connections' local selectors to route the message.
		message.insertHeaderNodeFirst(hNode);
		communicationManager.send(message, remoteDeviceID, false);
	}

	public void sendBroadcast(Message message) {
		// format 'c', function 'b' (broadcast)
		MessageHeaderNode hNode = new MessageHeaderNode((byte) 99, (byte) 98, new String[] {localSelector.toString()});
		// Unlike sendMessage, the header carries this end's own local selector, and the message
		// goes out as a broadcast rather than to remoteDeviceID.
		message.insertHeaderNodeFirst(hNode);
		communicationManager.sendBroadcast(message);
	}

	/**
	 * Adds a callback-receiver, that will receive the messages associated with
	 * this connection.
	 */
	public void addMessageReceiver(PalcomThread receiver) {
		// Each call adds a new notice, so a thread added twice gets every message twice until it
		// has been removed twice.
		messageReceivers.insertLast(new MessageReceiverNotice(receiver));
	}

	/**
	 * Removes an associated callback-receiver.
	 */
	public void removeMessageReceiver(PalcomThread receiver) {
		MessageReceiverNotice notice = (MessageReceiverNotice)messageReceivers.getFirst();
		// Receivers are matched by identity, and only the first matching notice is removed.
		while (notice!=null && notice.receiver!=receiver)
			notice = (MessageReceiverNotice)notice.getNext();
		if (notice!=null)
			messageReceivers.remove(notice);
	}

	/**
	 * Adds a callback-receiver, that will receive a notice if the connection is
	 * terminated.
	 */
	public void addDisconnectReceiver(PalcomThread listener) {
		// Listeners are notified in insertion order by fireDisconnected.
		disconnectReceivers.insertLast(new ConnectionListenerNotice(listener));
	}

	public void removeDisconnectReceiver(PalcomThread listener) {
		ConnectionListenerNotice notice = (ConnectionListenerNotice)disconnectReceivers.getFirst();
		while (notice!=null && notice.listener!=listener)
			notice = (ConnectionListenerNotice)notice.getNext();
		if (notice!=null)
			disconnectReceivers.remove(notice);
	}

	/**
	 * A list node holding one receiver thread, and the LinkedList links it through the prev and
	 * next fields it inherits from Link.
	 */
	private class MessageReceiverNotice extends Link {
		final PalcomThread receiver;

		MessageReceiverNotice(PalcomThread receiver) {
			this.receiver=receiver;
		}
	}

	private class ConnectionListenerNotice extends Link {
		final PalcomThread listener;

		ConnectionListenerNotice(PalcomThread listener) {
			this.listener=listener;
		}
	}

	/**
	 * A fresh MessageEvent for each receiver, each naming this connection as its source, is queued
	 * in list order.
	 */
	protected void fireMessage(Message message) {
		for (MessageReceiverNotice receiverNotice = (MessageReceiverNotice)messageReceivers.getFirst(); receiverNotice!=null; receiverNotice = (MessageReceiverNotice)receiverNotice.getNext()) {
			receiverNotice.receiver.putEvent(new MessageEvent(message, this));
		}
	}


	protected void fireDisconnected() {
		for (ConnectionListenerNotice notice = (ConnectionListenerNotice)disconnectReceivers.getFirst(); notice!=null; notice = (ConnectionListenerNotice)notice.getNext()) {
			// connected false tells listeners that the connection is gone, and the manager uses
			// the same event type with true to announce new connections.
			notice.listener.putEvent(new ConnectionEvent(this, false));
		}
	}

	/**
	 * Send the disconnect message.
	 */
	void sendDisconnectMessage() {
		// format 'c', function 'c' (disconnect)
		Message disconnectMessage = new Message(new MessageHeaderNode((byte) 99, (byte) 99, new String[] { remoteSelector.toString() }));
		// This message is built directly rather than through sendMessage, so it carries only the
		// disconnect header.
		communicationManager.send(disconnectMessage, remoteDeviceID, false);
	}

	/**
	 * Callback for received messages, called from Connections Manager Internal Receiver Thread.
	 *
	 * @param event
	 */
	void messageReceived(MessageEvent event) {
		// The manager has already matched the message to this connection by its local selector.
		fireMessage(event.getMessage());
	}

	public String getNodeName() {
		// Every IHgraphNode method from here on forwards unchanged to _node.
		return _node.getNodeName();
	}

	public int setNodeName(String name, Path callerPath) {
		return _node.setNodeName(name, callerPath);
	}

	public Path getPath() {
		return _node.getPath();
	}

	public void updatePath() {
		_node.updatePath();
	}

	public boolean hasChildNamed(String name) {
		return _node.hasChildNamed(name);
	}

	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}

	public int removeNodeChild(String name, Path callerPath) {
		return _node.removeNodeChild(name, callerPath);
	}

	public String toXML() {
		return _node.toXML();
	}

	public String toXMLFull() {
		return _node.toXMLFull();
	}

	public String toXMLRecursively() {
		return _node.toXMLRecursively();
	}

	public String toXMLFullRecursively() {
		return _node.toXMLFullRecursively();
	}

	public int setNodeParent(IHgraphNode newParent, Path callerPath) {
		return _node.setNodeParent(newParent, callerPath);
	}

	public int addNodeChild(IHgraphNode node, Path callerPath) {
		return _node.addNodeChild(node, callerPath);
	}

	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}

	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}

	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}

	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}

	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}
}
