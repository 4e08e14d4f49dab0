/*
 * Runs once in the agent: it looks up the media manager helper by name and passes it the action's
 * event through adaptVideo.
 */
package ist.palcom.services.communication.rascal.core.actionhandler;

import ist.palcom.services.communication.rascal.mal.RascalMediaManagerHelper;
import ist.palcom.services.communication.rascal.ponder.common.action.AdaptContentAction;

import jade.core.ServiceException;
import jade.core.behaviours.OneShotBehaviour;

/**
 * Hands the video settings the policy chose to the applications, through the media manager
 * service.
 */
public class SetVideoContentAH extends OneShotBehaviour {

	private AdaptContentAction action;

	public SetVideoContentAH(AdaptContentAction action) {
		this.action = action;
	}

	public void action() {
		try {
			RascalMediaManagerHelper helper = (RascalMediaManagerHelper) myAgent.getHelper(RascalMediaManagerHelper.NAME);
			// The event goes on as the action holds it; this behaviour neither reads nor checks
			// its settings.
			helper.adaptVideo(action.getEvent());
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
}
