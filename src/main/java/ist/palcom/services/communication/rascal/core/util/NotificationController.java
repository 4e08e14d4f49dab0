package ist.palcom.services.communication.rascal.core.util;

import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.NotificationEvent;

import jade.core.Agent;
import jade.util.leap.LinkedList;

/**
 * The <i>NotificationController</i> class keeps track of the JADE environment's setup.
 */
public class NotificationController {
	private Agent agent;
	private boolean setupDone;
	/**
	 * Holds events in arrival order until releaseBufferNE is called.
	 */
	private LinkedList buffer;
	
	public NotificationController(Agent agent){
		this.agent = agent;
		buffer = new LinkedList();
	}
	
	/**
	 * Set the setup as done
	 * @param done the setup status
	 */
	public void setSetupDone(boolean done){
		setupDone = done;
	}
	
	/**
	 * Check if the setup is done
	 * @return the setup status: done or not done
	 */
	public boolean isSetupDone(){
		return setupDone;
	}
	
	/**
	 * Buffer up a NE
	 * @param ne the NE to be buffered
	 */
	public void bufferNE(NotificationEvent ne){
		buffer.addLast(ne);
	}
	
	/**
	 * Release all NEs that were previously buffered.
	 */
	public void releaseBufferNE(){
		// Events are delivered in FIFO order through RascalAgent.notify, so the agent given here
		// must be a RascalAgent or the cast fails.
		while(buffer.size() > 0){
			((RascalAgent)agent).notify((NotificationEvent)buffer.removeFirst());
		}
	}
}
