/*
 * Runs a set of manual scenarios against the UDP media layer and the routing and communication
 * managers built on top of it, reporting everything on standard output. main calls six scenario
 * methods in a fixed order; apart from the first, each builds a fresh PalcomScheduler and
 * schedules one PalcomPriorityThread. That thread builds a UDPMediaManager, wraps it in a
 * BasicRoutingManager and usually a CommunicationManager, and registers itself as receiver. It
 * then sends traffic, blocks in waitEvent through the two static helpers and stops the managers it
 * created. Because the sending thread is also the registered receiver, each wait expects an event
 * produced by the scenario's own traffic.
 */
package ist.palcom.mal.udp.test;

import ist.palcom.collections.LinkedList;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.CompoundMediaManager;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.HeartBeat;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.routing.AbstractRoutingManager2;
import ist.palcom.routing.BasicRoutingManager;
import ist.palcom.routing.RoutingManager;

public class UDPCommunicationTest2 {	
	private static final String localDeviceCache = "0";
	
	/**
	 * Each scenario prints its own banner, and the blank line printed after each call separates
	 * their output.
	 */
	public static void main(String[] args) {
		UDPCommunicationTest2 test = new UDPCommunicationTest2();
		test.testCreateAdvancedMessage();
		System.out.println();
		test.testSendAndReceiveHeartBeat();
		System.out.println();
		test.testSendAndReceiveMessage();
		System.out.println();
		test.testUnicastAfterBroadcast();
		System.out.println();
		test.testReliableMessages();
		System.out.println();
		test.testReliableWithLostMessages();
		System.out.println();
	}
	
	/**
	 * Builds and serialises a message offline, with no scheduler or network, to show how header
	 * nodes and payload are laid out.
	 */
	private void testCreateAdvancedMessage() {
		System.out.println("--- testCreateAdvancedMessage ---");
		String[] data = new String[2];
		data[0] = "newDevice";
		data[1] = "1";
		// A header node is built from a type byte plus an array of string fields, and
		// getTotalLength reports the size it will take when written.
		MessageHeaderNode hNode = new MessageHeaderNode((byte) 73, data);
		System.out.println("Total length of message header node - HBInfo part " + hNode.getTotalLength());
		
		String[] versionData = new String[] {"W2"};
		MessageHeaderNode versionNode = new MessageHeaderNode((byte) 118, versionData);
		System.out.println("Total length of message header node - Version part " + versionNode.getTotalLength());
		
		// The payload is the concatenated string forms of both nodes, so the written bytes show
		// the header encoding followed by a body holding the same text.
		byte[] array = (hNode.toString() + versionNode.toString()).getBytes();
		Message message = new Message(hNode, array);
		// Appends versionNode after hNode, giving the header order hNode then versionNode.
		message.insertHeaderNodeLast(versionNode);
		// The length is read after the insert so the buffer also counts versionNode; `write` then
		// fills it from offset 0.
		byte[] result = new byte[message.getTotalLength()];
		
		message.write(result, 0);
		
		System.out.println("HBInfo Node: " + hNode.toString());
		System.out.println("version Node: " + versionNode.toString());
		System.out.println("Length of result " + result.length);
		System.out.println(new String(result));
		System.out.println();
	}
	
	// Sends heartbeats and a broadcast message and prints what is received
	private void testSendAndReceiveHeartBeat() {
		System.out.println("--- testSendAndReceiveHeartBeat ---");
		// The scheduler is final so the anonymous thread below can use it when building the
		// managers.
		final PalcomScheduler scheduler = new PalcomScheduler();
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				MediaManager mediaManager = new UDPMediaManager(scheduler,null);
				AbstractRoutingManager2 routingManager = new BasicRoutingManager(mediaManager,scheduler);
				// Both registrations send heartbeat and message events to this thread's queue,
				// which is where waitEvent in the helpers reads them.
				routingManager.registerForHeartBeats(this);
				routingManager.registerAsListener(this);
				routingManager.sendHeartBeat(false);
				routingManager.sendHeartBeat(false);
				routingManager.sendHeartBeat(false);
				// This node is sent as a broadcast whose header node is the only content, built
				// from the two string fields "0" and "G".
				MessageHeaderNode hNode = new MessageHeaderNode((byte) 72,
						new String[] {"0","G"});
				System.out.println("Sending heartbeat message of total length " +
						hNode.getTotalLength() + " (selector not set)");
				routingManager.sendBroadcast(new Message(hNode));
				// The first event taken may be a heartbeat or the broadcast; the helper prints
				// either kind and ignores others.
				waitForMessageAndPrintIt(this);
				routingManager.sendHeartBeat(false);
				waitForMessageAndPrintIt(this);
				routingManager.stop();
			}
		};
		scheduler.scheduleThread(t);
		scheduler.run();
	}
	
	/**
	 * Puts a CompoundMediaManager labelled "datagram" around a single UDP manager. It then builds
	 * the routing and communication stack on it and waits for one event.
	 */
	private void testCompoundMediaManager() {
		System.out.println("--- testCompoundMediaManager ---");
		final PalcomScheduler scheduler = new PalcomScheduler();
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				MediaManager udpManager = new UDPMediaManager(scheduler,null);
				CompoundMediaManager compoundManager = new CompoundMediaManager(scheduler, "datagram", udpManager, null);
				RoutingManager routingManager = new BasicRoutingManager(compoundManager, scheduler);
				CommunicationManager communicationManager = new CommunicationManager(scheduler, routingManager);
				// startReceiving2 registers this thread as a receiver and hands back the Selector
				// that addresses it.
				Selector receiverSelector = communicationManager.startReceiving2(this);
				byte [] data = "some data".getBytes();
				
				waitForMessageAndPrintIt(this);
				communicationManager.stop();
				routingManager.stop();
			}
		};
		scheduler.scheduleThread(t);
		scheduler.run();
	}
	
	// Sends a unicast message to the registered receiver device
	private void testSendAndReceiveMessage() {
		System.out.println("--- testSendAndReceiveMessage ---");
		final PalcomScheduler scheduler = new PalcomScheduler();
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				AbstractMediaManager mediaManager = new UDPMediaManager(scheduler,null);
				RoutingManager routingManager = new BasicRoutingManager(mediaManager, scheduler);
				CommunicationManager manager = new CommunicationManager(scheduler, routingManager);
				Selector receiverSelector = manager.startReceiving2(this);
				Selector senderSelector = manager.startReceiving2(this);
				
				DeviceID senderDeviceID = new DeviceID("X" + ":" + "sender");
				DeviceID receiverDeviceID = new DeviceID("X" + ":" + "receiver");
				manager.setLocalDeviceID(senderDeviceID);
				// Entering the receiver in the media manager's device cache with the default
				// unicast URL lets a unicast to receiverDeviceID resolve to an address without
				// waiting for a heartbeat.
				mediaManager.registerDevice(receiverDeviceID.toString(), new DeviceCacheObject(
						mediaManager.getDefaultUnicastURL(),receiverDeviceID.toString(),"W2","D1",new Selector("1")));
				
				String connectionMessage = "S;" + 3 + ";" + receiverSelector.toString() +
				                           ";" + senderSelector.toString() + "d;" + 12 + ";Unicast data";
				byte[] headerData = connectionMessage.getBytes();
				String[] data = new String[] {receiverSelector.toString(), senderSelector.toString()};
				MessageHeaderNode connectionNode = new MessageHeaderNode((byte) 83,data);
				
				// The message has payload only, so the printed length covers the 12 bytes of
				// "Unicast data" plus whatever Message adds itself.
				Message message = new Message("Unicast data".getBytes());
				System.out.println("Sending message of total length " + message.getTotalLength() +
						           " (no message header nodes counted)");
				// The trailing false is the same flag that testReliableMessages and
				// testReliableWithLostMessages pass as true.
				manager.sendSingleShot(message, receiverDeviceID, receiverSelector, senderSelector, false);
				waitForMessageAndPrintIt(this);
				manager.stop();
				routingManager.stop();
			}
		};
		scheduler.scheduleThread(t);
		scheduler.run();
	}
	
	/**
	 * Broadcasts through the media manager directly, bypassing routing, and sends one heartbeat
	 * with an empty list first. It does not wait for any event.
	 */
	private void testBroadcast() {
		System.out.println("--- testBroadcast ---");
		final PalcomScheduler scheduler = new PalcomScheduler();
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				MediaManager mediaManager = new UDPMediaManager(scheduler,null);
				RoutingManager routingManager = new BasicRoutingManager(mediaManager,scheduler);
				CommunicationManager manager = new CommunicationManager(scheduler,routingManager);
				
				DeviceID receiverDeviceID = new DeviceID("X" + ":" + "receiver");
				manager.setLocalDeviceID(receiverDeviceID);
				mediaManager.registerForHeartBeats(this);
				mediaManager.sendHeartBeat(false, new LinkedList());
				
				Selector senderSelector = manager.startReceiving2(this);
				
				MessageHeaderNode hNode = new MessageHeaderNode((byte) 104,
						new String[] {"0","G"});
				Message message = new Message(hNode);
				testSendAndReceiveBroadcastMessage(mediaManager, this, receiverDeviceID, senderSelector, message);
				manager.stop();
				routingManager.stop();
			}
		};
		scheduler.scheduleThread(t);
		scheduler.run();
	}
	
	/**
	 * Broadcasts and exchanges heartbeats until the receiver device is learned, then sends two
	 * unicasts. The first is a single part and the second is assembled from parts.
	 */
	private void testUnicastAfterBroadcast() {
		System.out.println("--- testUnicastAfterBroadcast ---");
		final PalcomScheduler scheduler = new PalcomScheduler();
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				MediaManager mediaManager = new UDPMediaManager(scheduler,null);
				RoutingManager routingManager = new BasicRoutingManager(mediaManager,scheduler);
				CommunicationManager manager = new CommunicationManager(scheduler,routingManager);
				DeviceID receiverDeviceID = new DeviceID("X" + ":" + "receiver");
				// The buffer size is suggested before any traffic is sent, so every send in this
				// scenario runs with it.
				mediaManager.suggestSendBufferSize(69);
				
				manager.setLocalDeviceID(receiverDeviceID);
				Selector receiverSelector = manager.startReceiving2(this);
				Selector senderSelector = manager.startReceiving2(this);
				
				routingManager.registerForHeartBeats(this);
				routingManager.sendHeartBeat(false);
				
				MessageHeaderNode hNode = new MessageHeaderNode((byte) 104,
						new String[] {"0","G"});
				// The broadcast payload is the node's own byte form, so the node's content appears
				// both in the header and in the body.
				Message message = new Message(hNode, hNode.toByteArray());
				testSendAndReceiveBroadcastMessage(mediaManager, this, receiverDeviceID, receiverSelector, message);
				// A second heartbeat follows the broadcast, giving the device-registration loop
				// below another chance to learn the receiver.
				routingManager.sendHeartBeat(false);
				// The connection node carries the receiver selector first and the sender selector
				// second; `send` is given only the device ID, so this node is the only place these
				// selectors appear.
				String[] data = new String[] {receiverSelector.toString(), senderSelector.toString()};
				MessageHeaderNode connectionNode = new MessageHeaderNode((byte) 83,data);
				message = new Message("Unicast.data1".getBytes());
				message.insertHeaderNodeLast(connectionNode);
				// Wait until the receiver device is known before sending to it
				while(!mediaManager.isDeviceRegistered(receiverDeviceID.toString())) {
					this.yield();
				}
				manager.send(message, receiverDeviceID, false);
				// The helper returns null for any non-message event, such as a heartbeat, so this
				// loop keeps waiting until an actual message arrives.
				Message receivedMessage = waitForMessageAndReturnIt(this);
				while(receivedMessage == null) {
					receivedMessage = waitForMessageAndReturnIt(this);
				}
				// The parts "Unicast" and ".data2" together spell "Unicast.data2". A new
				// connection node with the same selectors is inserted, so the first message's node
				// is not shared.
				Message nextMessage = new Message((byte) '+');
				nextMessage.addPart(new Message("Unicast".getBytes()));
				nextMessage.addPart(new Message(".data2".getBytes()));
				connectionNode = new MessageHeaderNode((byte) 83,data);
				nextMessage.insertHeaderNodeLast(connectionNode);
				manager.send(nextMessage, receiverDeviceID, false);
				receivedMessage = waitForMessageAndReturnIt(this);
				while(receivedMessage == null) {
					receivedMessage = waitForMessageAndReturnIt(this);
				}
				
				manager.stop();
				routingManager.stop();
			}
		};
		scheduler.scheduleThread(t);
		scheduler.run();
	}
	
	/**
	 * Registers the receiver in the device cache and sends one message with the connection header
	 * and the last argument set to true. It then prints the first event that comes back.
	 */
	private void testReliableMessages() {
		System.out.println("--- testReliableMessages ---");
		final PalcomScheduler scheduler = new PalcomScheduler();
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				AbstractMediaManager mediaManager = new UDPMediaManager(scheduler,null);
				AbstractRoutingManager2 routingManager = new BasicRoutingManager(mediaManager,scheduler);
				CommunicationManager manager = new CommunicationManager(scheduler,routingManager);
				
				DeviceID receiverDeviceID = new DeviceID("X" + ":" + "receiver");
				manager.setLocalDeviceID(receiverDeviceID);
				Selector receiverSelector = manager.startReceiving2(this);
				Selector senderSelector = manager.startReceiving2(this);
				
				mediaManager.registerDevice(receiverDeviceID.toString(), new DeviceCacheObject(
						mediaManager.getDefaultUnicastURL(),receiverDeviceID.toString(),"W2","D1",new Selector("1")));
				routingManager.registerForHeartBeats(this);

				String[] data = new String[] {receiverSelector.toString(), senderSelector.toString()};
				MessageHeaderNode connectionNode = new MessageHeaderNode((byte) 83,data);
				Message message = new Message("Reliable message".getBytes());
				message.insertHeaderNodeLast(connectionNode);
				manager.send(message, receiverDeviceID, true);
				waitForMessageAndPrintIt(this);
				manager.stop();
				routingManager.stop();
			}
		};
		scheduler.scheduleThread(t);
		scheduler.run();
	}
	
	/**
	 * Sends two messages with the last argument set to true. Only the second is sent after
	 * setDistributorThreadAsListener has been called, and two events are awaited after it.
	 */
	private void testReliableWithLostMessages() {
		System.out.println("--- testReliableWithLostMessages ---");
		final PalcomScheduler scheduler = new PalcomScheduler();
		PalcomThread t = new PalcomPriorityThread() {
			public void run() {
				AbstractMediaManager mediaManager = new UDPMediaManager(scheduler,null);
				AbstractRoutingManager2 routingManager = new BasicRoutingManager(mediaManager,scheduler);
				CommunicationManager manager = new CommunicationManager(scheduler,routingManager);
								
				DeviceID receiverDeviceID = new DeviceID("X" + ":" + "receiver");
				manager.setLocalDeviceID(receiverDeviceID);
				Selector receiverSelector = manager.startReceiving2(this);
				Selector senderSelector = manager.startReceiving2(this);
				
				mediaManager.registerDevice(receiverDeviceID.toString(), new DeviceCacheObject(
						mediaManager.getDefaultUnicastURL(),receiverDeviceID.toString(),"W2","D1",new Selector("1")));
				routingManager.registerForHeartBeats(this);
				routingManager.registerAsListener(this);

				Message message = new Message("Reliable message that will be dropped".getBytes());
				manager.sendSingleShot(message, receiverDeviceID, receiverSelector, senderSelector, true);
				// The "Lost " prefix is printed without a newline, so it tags whatever the
				// following wait prints.
				System.out.print("Lost ");
				waitForMessageAndPrintIt(this);
				
				// This call sits between the two sends, so only the second message is sent with it
				// in effect.
				manager.setDistributorThreadAsListener();
				message = new Message("Another reliable message".getBytes());
				manager.sendSingleShot(message, receiverDeviceID, receiverSelector, senderSelector, true);
				// Two waits follow the second send, so two events must reach this thread before
				// the managers are stopped.
				waitForMessageAndPrintIt(this);
				waitForMessageAndPrintIt(this);
				manager.stop();
				routingManager.stop();
			}
		};
		scheduler.scheduleThread(t);
		scheduler.run();
	}
	
	/**
	 * Sends the message on the media manager directly and returns at once; the receiver, device ID
	 * and selector arguments are not read.
	 */
	private void testSendAndReceiveBroadcastMessage(MediaManager manager, PalcomThread receiver,
			                                        DeviceID senderDeviceID, Selector senderSelector, Message message) {
		manager.sendBroadcast(message);
		System.out.println("Broadcast message sent");
	}
	
	/**
	 * Blocks for exactly one event. A MessageEvent is printed and its Message returned; any other
	 * event gives null, which callers handle by waiting again.
	 */
	public static Message waitForMessageAndReturnIt(PalcomThread receiver) {
		Event event = receiver.waitEvent();
		if(event instanceof MessageEvent) {
			MessageEvent messageEvent = (MessageEvent) event;
			Message m = messageEvent.getMessage();
			System.out.println("Message received");
			System.out.println("  Total length " + m.getTotalLength());
			// The buffer is sized from getTotalLength and written from offset 0, so the printed
			// data includes header nodes as well as payload, decoded with the platform default
			// charset.
			byte[] receivedData = new byte[m.getTotalLength()];
			m.write(receivedData, 0);
			System.out.print("  Data: ");
			System.out.println(new String(receivedData));
			return m;
		}
		return null;
	}
	
	/**
	 * Blocks for one event and prints it if it is a message or a heartbeat; events of any other
	 * type are consumed without output.
	 */
	public static void waitForMessageAndPrintIt(PalcomThread receiver) {
		Event event = receiver.waitEvent();
		if(event instanceof MessageEvent) {
			MessageEvent messageEvent = (MessageEvent) event;
			Message m = messageEvent.getMessage();
			System.out.println("Message received");
			System.out.println("  Total length " + m.getTotalLength());
			byte[] receivedData = new byte[m.getTotalLength()];
			m.write(receivedData, 0);
			System.out.print("  Data: ");
			System.out.println(new String(receivedData));
		}
		else if(event instanceof HeartBeatEvent) {
			HeartBeat heartBeat = ((HeartBeatEvent) event).getHeartBeat();
			System.out.println("HeartBeat received");
			// This length is the character count of the heartbeat's string form, not a byte count
			// from the datagram.
			System.out.println("  Total length " + heartBeat.toString().length());
			System.out.print("  Data: ");
			System.out.println(heartBeat.toString());
		}
	}
	
}
