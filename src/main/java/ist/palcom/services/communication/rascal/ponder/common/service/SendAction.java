package ist.palcom.services.communication.rascal.ponder.common.service;

import ist.palcom.services.communication.rascal.ponder.common.action.PonderAction;

import jade.core.GenericCommand;
import jade.core.Service;
import jade.core.ServiceException;

/**
 * This class is mapped to the JADE Service for the ponder sub-system - PonderService.
 * It gives the possibility to publish actions to the Ponder sub-system.
 *
 */
public class SendAction {
	
	/**
	 * The ponder service to be used for sending the action to the Ponder sub-system
	 */
	public static Service ponderService = null;
	
	/**
	 * The publisher that receives the action to be passed to the Ponder sub-system
	 */
	public void doIt(PonderAction action) {
		// Fails with NullPointerException if PonderService.init has not run, because ponderService
		// is then still null.
		try {
			// Construct the generic command
			GenericCommand cmd = new GenericCommand(PonderHelper.V_ACTION, PonderHelper.NAME, null);
			// Add the action to the command
			cmd.addParam(action);
			// Send the command to the basic layer
			ponderService.submit(cmd);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
	
}
