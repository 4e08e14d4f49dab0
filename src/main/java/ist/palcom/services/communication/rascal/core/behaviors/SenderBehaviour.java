package ist.palcom.services.communication.rascal.core.behaviors;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.SentMessageNE;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.SimpleBehaviour;
import jade.util.Logger;
import jade.util.leap.LinkedList;

/**
 * Sends the messages queued by sendMessage over the communication service, each over the
 * technology it was queued with, and notifies the agent of each message sent.
 */
public class SenderBehaviour extends SimpleBehaviour {

	private LinkedList queue = new LinkedList();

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
		restart();
	}

	public void action() {
		if (queue.isEmpty()) {
			block();
			return;
		}
		Object[] entry = (Object[]) queue.removeFirst();
		Message msg = (Message) entry[0];
		URN urn = (URN) entry[1];
		String technology = (String) entry[2];
		try {
			CommunicationHelper helper = (CommunicationHelper) myAgent.getHelper(CommunicationHelper.NAME);
			helper.sendMessage(msg, urn, technology);
			((RascalAgent) myAgent).notify(new SentMessageNE(msg, urn, technology));
		} catch (ServiceException e) {
			myLogger.log(Logger.SEVERE, "Unable to send a message to " + urn + ": " + e.getMessage());
		}
	}

	public boolean done() {
		return false;
	}
}
