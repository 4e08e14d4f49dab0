/*
 * Sets up, routes and tears down connections for this device over the CommunicationManager. A
 * customer calls open, which sends a connect request naming a provider selector and a fresh local
 * selector, and a provider calls startListening2 to obtain a listening selector. A single lazily
 * started receiver thread handles every connection-format message. Connect requests create
 * provider-side Connections with their own new selector and are answered, connect replies create
 * customer-side Connections, and data, disconnect and unknown-connection messages are matched to
 * stored Connections. Threads registered for a selector learn of new connections through queued
 * ConnectionEvents.
 */
package ist.palcom.connections;

import ist.palcom.collections.LinearMap;
import ist.palcom.communication.CommunicationManager;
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
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Selector;

import java.util.ArrayList;
import java.util.Iterator;

public class ConnectionsManager implements IHgraphNode {
	protected HgraphNode _node;
	private PalcomScheduler scheduler;
	private CommunicationManager communicationManager;
	private ConnectionsXMLFactory factory;
	private ReceiverThread receiverThread;

	// The PalcomThread in customerSideConnectionReceivers.get(Selector) will be notified when a given Connection is opened.
	private LinearMap customerSideConnectionReceivers;

	// The PalcomThread in providerSideConnectionReceivers.get(Selector) will be notified when a given Connection is opened.
	private LinearMap providerSideConnectionReceivers;

	// key = deviceID + "/" + selector (the remote endpoint), value = the Connection
	private LinearMap connections;

	private IHgraphNode connectionsNode = new HgraphNode("connections");

	public ConnectionsManager(PalcomScheduler scheduler, CommunicationManager communicationManager) {
		this.scheduler = scheduler;
		this.communicationManager = communicationManager;
		this.factory = new ConnectionsXMLFactory();

		customerSideConnectionReceivers = new LinearMap();
		providerSideConnectionReceivers = new LinearMap();
		connections = new LinearMap();

		_node = new HgraphNode("connections manager");
	}

	/**
	 * Creates and schedules the thread only once, and every later selector obtained by open or
	 * startListening2 is registered with that same thread.
	 */
	private void startReceiverThreadIfNeeded() {
		if (receiverThread == null) {
			receiverThread = new ReceiverThread();
			scheduler.scheduleThread(receiverThread);
		}
	}


	/**
	 *  Stop the Receiving Messages on the channel.
	 *
	 */
	public void stop() {
      // Does nothing if neither open nor startListening2 has been called, since the thread only
      // exists after one of them has run.
      if (receiverThread!=null)
        receiverThread.terminate();
	}

	/**
	 * Returns the new local selector at once. The Connection itself is created only when the
	 * provider's connect reply arrives, and it is delivered to connectionReceiver as a
	 * ConnectionEvent.
	 */
	public Selector open(DeviceID remoteDeviceID, Selector connectionSelector, PalcomThread connectionReceiver) {
		startReceiverThreadIfNeeded();
		Selector localSelector = communicationManager.startReceiving2(receiverThread);

		Message connectMessage =
			new Message(
					new MessageHeaderNode(
							// Format ID
							(byte) 99,
							// Function ID: connect
							(byte) 111,
							new String[] {connectionSelector.toString(), localSelector.toString() }));
		// The header arguments are the target selector followed by the new local selector, under
		// which customerSideConnectionReceivers later matches the reply.
		communicationManager.send(connectMessage, remoteDeviceID, false);

		// This entry is removed once a connect reply has been handled, so each open accepts a
		// single reply.
		customerSideConnectionReceivers.put(localSelector, connectionReceiver);
		return localSelector;
	}

	public Selector startListening2(PalcomThread connectionReceiver) {
		startReceiverThreadIfNeeded();
		Selector selector = communicationManager.startReceiving2(receiverThread);
		// The listening selector stays registered after connections are accepted, so one call can
		// accept any number of connect requests until stopListening.
		providerSideConnectionReceivers.put(selector, connectionReceiver);
		return selector;
	}

	public void stopListening(Selector selector) {
		communicationManager.stopReceiving(selector);
		// Connections already accepted keep their own selectors and are unaffected.
		providerSideConnectionReceivers.remove(selector);
	}

	private class ReceiverThread extends PalcomPriorityThread {

		public void run() {
			while (true) {
				Event ev = waitEvent();
				// Only MessageEvents are expected on this thread, and the cast rejects any other
				// event type.
				MessageEvent event = (MessageEvent)ev;

				Message m = event.getMessage();
				// Only the first header node is inspected, and Connection.sendMessage and
				// sendBroadcast prepend their header so that it is the one found here.
				MessageHeaderNode hNode = (MessageHeaderNode)m.getHeaderNodes().getFirst();
				byte functionType = hNode.getFunctionIdentifier();
				if (hNode.getFormatIdentifier()==99) {
					if (functionType == 109) {
						// message on an open connection
						Selector localSelector=m.getReceiverSelector();

						// values() copies the entries into a new list, so each lookup is linear in
						// the number of connections.
						ArrayList connectionsList = connections.values();
						boolean found=false;
						Connection connection = null;
						// The loop stops at the first connection whose local selector matches.
						// Without the found flag, connection would still hold the last entry
						// examined when nothing matches.
						for (int i=0; (i<connectionsList.size() && !found); i++) {
							connection = (Connection)connectionsList.get(i);
							if (connection.getLocalSelector().equals(localSelector)) {
								found = true;
							}
						}


						if (found) {
							connection.messageReceived(event);
						} else {
							// unknown connection: tell the sender
							DeviceID remoteDeviceID = new DeviceID(m.getSenderDeviceID());
							// The reply carries the selector the unmatched message was addressed
							// to, so the sender can tell which of its connections this end does
							// not know.
							Message disconnectMsg = new Message(new MessageHeaderNode((byte) 99, (byte) 114, new String[] { localSelector.toString() }));
							communicationManager.send(disconnectMsg, remoteDeviceID, false);
						}
					} else if (functionType == 111) {
						// connect request
						PalcomThread connectionReceiver = (PalcomThread)providerSideConnectionReceivers.get(m.getReceiverSelector());
						if (connectionReceiver != null) {
							DeviceID remoteDeviceID = new DeviceID(m.getSenderDeviceID());
							// A remote end that connects again (a customer started again) replaces its
							// connection: the old one is closed here only, as a disconnect sent to that
							// end would close the new one there.
							Connection old = (Connection)connections.get(remoteDeviceID + "/" + m.getSenderSelector().toString());
							if (old != null) {
								// setOpen keeps listeners from being notified twice if the old
								// connection was already closed.
								if (old.setOpen(false))
									old.fireDisconnected();
								communicationManager.stopReceiving(old.getLocalSelector());
							}
							Connection connection = new Connection(communicationManager, remoteDeviceID, factory);
							// Each accepted connection gets its own fresh selector, which keeps
							// the listening selector free for further connect requests.
							Selector receiverLocalSelector = communicationManager.startReceiving2(receiverThread);
							connection.setLocalSelector(receiverLocalSelector);
							connection.setRemoteSelector(m.getSenderSelector());

							Message response =
								new Message(
										new MessageHeaderNode(
												// Format ID
												(byte) 99,
												// Function ID: connect reply
												(byte) 112,
												new String[] {m.getSenderSelector().toString(), receiverLocalSelector.toString() }));
							// The reply is addressed to the customer's selector and carries the
							// new per-connection selector.
							communicationManager.send(response, remoteDeviceID, false);

							connectionReceiver.putEvent(new ConnectionEvent(connection, true));
							// The put replaces any old connection stored under the same
							// device/selector key. Messages for the new connection are handled by
							// this same thread in later iterations, by which time the entry is
							// stored.
							connections.put(remoteDeviceID + "/" + m.getSenderSelector().toString(), connection);
						}
					} else if (functionType == 112) {
						// connect reply
						PalcomThread connectionReceiver = (PalcomThread)customerSideConnectionReceivers.get(m.getReceiverSelector());
						if (connectionReceiver != null) {
							DeviceID remoteDeviceID = new DeviceID(m.getSenderDeviceID());
							Connection connection = new Connection(communicationManager, remoteDeviceID, factory);
							// The customer keeps the selector it opened with as its local
							// selector, so no new receiving selector is started here.
							connection.setLocalSelector(m.getReceiverSelector());
							connection.setRemoteSelector(m.getSenderSelector());
							connectionReceiver.putEvent(new ConnectionEvent(connection, true));
							connections.put(remoteDeviceID + "/" + m.getSenderSelector().toString(), connection);
							// Removing the receiver means a duplicate reply to the same selector
							// finds no receiver and is ignored.
							customerSideConnectionReceivers.remove(m.getReceiverSelector());
						}
					} else if (functionType == 99) {
						// disconnect
						Selector localSelector=m.getReceiverSelector();

						ArrayList connectionsList = connections.values();
						boolean found=false;
						Connection connection = null;
						for (int i=0; (i<connectionsList.size() && !found); i++) {
							connection = (Connection)connectionsList.get(i);
							if (connection.getLocalSelector().equals(localSelector)) {
								found = true;
							}
						}

						if (found && connection != null) {
							// close sends a disconnect back. At the other end that connection is
							// already closed, so its close sends nothing and the exchange stops
							// after one round.
							connection.close();
							connections.remove(connection.getRemoteDeviceID().toString() + "/" + connection.getRemoteSelector().toString());
						}

						if (localSelector != null) {
							// The selector is released even when no stored connection matched it.
							communicationManager.stopReceiving(localSelector);
						}
					} else if (functionType == 114) {
						// the remote side does not know the connection
						String remoteDeviceID = m.getSenderDeviceID();
						Selector remoteSelector = m.getReceiverSelector();

						// This case looks up the connection by its device/selector key rather than
						// by scanning local selectors.
						Connection connection = (Connection)connections.get(remoteDeviceID + "/" + remoteSelector.toString());
						if (connection != null) {
							connection.close();
							connections.remove(remoteDeviceID + "/" + connection.getRemoteSelector().toString());
						}
					}
				} else {
					System.out.println("ConnectionManager received a non connection message.");
				}
			}
		}
	}

	/**
	 * Every IHgraphNode method from here on forwards unchanged to _node.
	 */
	public String getNodeName() {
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
