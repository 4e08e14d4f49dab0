package ist.palcom.services.communication.rascal.core.behaviors;

import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanerNE;

import jade.core.Agent;
import jade.core.behaviours.TickerBehaviour;

/**
 * Every period, tells the agent to check its discovered devices and media.
 */
public class CleanerBehaviour extends TickerBehaviour {

	public CleanerBehaviour(Agent a, long period, String name) {
		super(a, period);
		setBehaviourName(name);
	}

	/**
	 * Only notifies the agent, which does the checking. The period is in milliseconds.
	 */
	protected void onTick() {
		((RascalAgent) myAgent).notify(new CleanerNE());
	}
}
