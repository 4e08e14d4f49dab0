package ist.palcom.services.communication.rascal.core.actionhandler;

import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.RestartMediaNE;
import ist.palcom.services.communication.rascal.ponder.common.action.MMRestartAction;

import jade.core.behaviours.SimpleBehaviour;

/**
 * Waits the wakeup time of the action (in seconds), then tells the agent to restart the medium of
 * the action's network interface.
 */
public class MMRestartAH extends SimpleBehaviour {

	private MMRestartAction action;
	private long wakeupAt = -1;
	private boolean finished = false;

	public MMRestartAH(MMRestartAction action) {
		this.action = action;
	}

	public void action() {
		// The deadline is fixed on the first run only, so later runs after block keep it. A wakeup
		// of 3 gives now + 3000 ms.
		if (wakeupAt < 0)
			wakeupAt = System.currentTimeMillis() + action.getWakeup() * 1000L;
		long left = wakeupAt - System.currentTimeMillis();
		if (left > 0) {
			// block(left) may end early when a message arrives, so the time left is checked again
			// on the next run.
			block(left);
		} else {
			((RascalAgent) myAgent).notify(new RestartMediaNE(action.getNetwortInterface()));
			finished = true;
		}
	}

	public boolean done() {
		return finished;
	}
}
