package ist.palcom.services.communication.rascal.core.behaviors;

import ist.palcom.discovery.DiscoveryInfoXMLFactory;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.LocalDeviceAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.LocalServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.SentMessageNE;
import ist.palcom.xml.XMLFactory;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.SimpleBehaviour;
import jade.util.Logger;
import jade.util.leap.LinkedList;

/**
 * Sends the messages queued by sendMessage over the communication service, each over the
 * technology it was queued with, and notifies the agent of each message sent. The local device
 * is known by the discovery information it sends: its device and its services.
 */
public class SenderBehaviour extends SimpleBehaviour {

	/**
	 * Entries are {Message, URN, technology} arrays, sent in the order they were queued.
	 */
	private LinkedList queue = new LinkedList();

	private XMLFactory factory = new DiscoveryInfoXMLFactory();

	private Logger myLogger = Logger.getMyLogger(this.getClass().getName());

	public SenderBehaviour(Agent a, String name) {
		super(a);
		setBehaviourName(name);
	}

	/**
	 * Queues a message for the device urn over technology and wakes this behaviour.
	 */
	public void sendMessage(Message msg, URN urn, String technology) {
		queue.addLast(new Object[] {msg, urn, technology});
		// Wakes action() if it blocked on an empty queue.
		restart();
	}

	public void action() {
		if (queue.isEmpty()) {
			block();
			return;
		}
		// Only one message is sent per run, so the agent's other behaviours get turns between
		// sends.
		Object[] entry = (Object[]) queue.removeFirst();
		Message msg = (Message) entry[0];
		URN urn = (URN) entry[1];
		String technology = (String) entry[2];
		try {
			// Every message is tried as discovery XML to learn about the local device. A message
			// that does not parse is still sent.
			Object obj = factory.createFromXMLData(msg.getData(), 0, msg.getDataLength());
			PRDData info = obj instanceof InfoEvent ? ((InfoEvent) obj).getInfo() : null;
			if (info instanceof PRDDevice) {
				((RascalAgent) myAgent).notify(new LocalDeviceAppearedNE((PRDDevice) info));
			} else if (info instanceof PRDServiceList) {
				((RascalAgent) myAgent).notify(new LocalServicesAppearedNE((PRDServiceList) info));
			}
		} catch (Exception e) {
			// not discovery information
		}
		try {
			CommunicationHelper helper = (CommunicationHelper) myAgent.getHelper(CommunicationHelper.NAME);
			// The agent is told only after a successful send. On ServiceException the message is
			// logged and not queued again.
			helper.sendMessage(msg, urn, technology);
			((RascalAgent) myAgent).notify(new SentMessageNE(msg, urn, technology));
		} catch (ServiceException e) {
			myLogger.log(Logger.SEVERE, "Unable to send a message to " + urn + ": " + e.getMessage());
		}
	}

	public boolean done() {
		// Never done: the behaviour stays for as long as the agent runs.
		return false;
	}
}
