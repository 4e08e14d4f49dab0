/*
 * Runs once in the agent: it walks each medium the communication helper lists and rewrites that
 * medium's preferred flag from whether its protocol equals the action's URL.
 */
package ist.palcom.services.communication.rascal.core.actionhandler;

import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;
import ist.palcom.services.communication.rascal.ponder.common.action.SetBearerAction;

import jade.core.ServiceException;
import jade.core.behaviours.OneShotBehaviour;
import jade.util.leap.Iterator;

/**
 * Makes the medium the policy selected the preferred one, and every other medium not preferred.
 */
public class SetBearerAH extends OneShotBehaviour {

	private SetBearerAction action;

	public SetBearerAH(SetBearerAction action) {
		this.action = action;
	}

	public void action() {
		try {
			CommunicationHelper helper = (CommunicationHelper) myAgent.getHelper(CommunicationHelper.NAME);
			Iterator it = helper.getMedia().iterator();
			while (it.hasNext()) {
				MediaInfo media = (MediaInfo) it.next();
				// The flag is rewritten on every medium, not only set on a match, so a URL that
				// matches no protocol leaves no medium preferred.
				media.setPreferred(media.getProtocol().equals(action.getUrl()));
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
}
