package ist.palcom.services.communication.rascal.core.sensorhandler;

import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.core.actionhandler.MMRestartAH;
import ist.palcom.services.communication.rascal.core.actionhandler.SetBearerAH;
import ist.palcom.services.communication.rascal.core.actionhandler.SetVideoContentAH;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;
import ist.palcom.services.communication.rascal.ponder.common.action.AdaptContentAction;
import ist.palcom.services.communication.rascal.ponder.common.action.MMRestartAction;
import ist.palcom.services.communication.rascal.ponder.common.action.PonderAction;
import ist.palcom.services.communication.rascal.ponder.common.action.SetBearerAction;
import ist.palcom.services.communication.rascal.ponder.common.service.PonderSensor;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.SimpleBehaviour;
import jade.util.leap.Iterator;

/**
 * The <i>PonderSH</i> inspects the Ponder agent's sensor and,
 * upon arrival of an event, creates an appropriate action
 * handler to handle it.
 *  
 */

public class PonderSH extends SimpleBehaviour {
	
	/**
	 * Events come from this sensor, which is enabled on construction and disabled again in onEnd.
	 */
	private PonderSensor mySensor;
	
	public PonderSH(Agent myAgent, String srvName) {
		super(myAgent);

		setBehaviourName(srvName);
		
		// attach sensor to queue the ponder events
		mySensor = new PonderSensor(myAgent);
		mySensor.setEnabled(true);
		
		// force is up media by default		
		try {
			// The cast relies on the helper registered under this service name being a
			// CommunicationHelper; any other type fails with ClassCastException here.
			CommunicationHelper commHelper = (CommunicationHelper)myAgent.getHelper("ist.palcom.services.communication.rascal.comm.Communication");
			
			// get all media and force is up = true
			Iterator it = commHelper.getMedia().iterator();							
			// Each setUp call submits a status event to Ponder, or only logs if the media has no
			// Ponder service attached yet.
			while (it.hasNext()) {
				MediaInfo media = (MediaInfo)it.next();
				// update ponder (just in case it hasn't been updated )
				media.setUp(true);
			}
		} catch (ServiceException ex) {
			// A failure to get the helper is only printed, so the behaviour still starts with no
			// media forced up.
			ex.printStackTrace();
		}
		
	}

	/**
	 * Called repeatedly by the JADE scheduler; each call takes at most one event from the sensor
	 * queue.
	 */
	public void action() {
		
		PonderAction action = mySensor.nextEvent();
					
		// block() suspends this behaviour until the agent is woken again, so the loop does not
		// spin on an empty queue.
		if (action == null) {
			// no message in the ponder queue
			block();
		} else {

			// The return value is discarded, so this call has no effect on the dispatch below.
			myAgent.getO2AObject();
			
			// Each action gets its own handler behaviour; action types not listed here are taken
			// from the queue and dropped.
			if (action instanceof MMRestartAction) {
				// Handle restart MM action
				myAgent.addBehaviour(new MMRestartAH((MMRestartAction)action));
			} else if (action instanceof SetBearerAction)  {
				// Handle Set Bearer Action
				myAgent.addBehaviour(new SetBearerAH((SetBearerAction)action));								
			} else if (action instanceof AdaptContentAction) {
				// Handle Set Video Content Action
				myAgent.addBehaviour(new SetVideoContentAH((AdaptContentAction)action));				
			} 
		}
	}

	/**
	 * Never finishes on its own, so it stays scheduled for the whole life of the agent.
	 */
	public boolean done() { return false; }	
	
	public int onEnd() {		
		mySensor.setEnabled(false);
		return 0;
	}
}
