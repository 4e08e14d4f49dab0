package ist.palcom.services.communication.rascal.comm;

import jade.core.Sink;
import jade.core.VerticalCommand;

/**
 * Incoming target sink for commands in the Communication service.
 * 
 */
public class CommandTargetSink implements Sink {

	
	/**
	 * No commands at the moment are dispatched to this sink, but if some are then 
	 * their effects should be reflected here. 
	 */
	public void consume(VerticalCommand cmd) {
	}

}
