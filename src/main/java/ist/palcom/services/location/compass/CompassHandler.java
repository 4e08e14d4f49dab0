/*
 * Turns hgraph command events into calls on a compass. The constructor declares two parameterless
 * signatures, one for start and one for stop. handle compares the event's command against them and
 * calls doStart or doStop on the compass it was built with.
 */
package ist.palcom.services.location.compass;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;

/** A Handler, which responds to commands given to it.
 * 
 *
 */
public class CompassHandler extends AbstractHandler {

	// The names to use in using public methods
	public static final String CMD_STARTCOMPASS = "cmd_start";
	public static final String CMD_STOPCOMPASS = "cmd_stop";
		
	/**************************************
	 * The basic informmation about the handler
	 **************************************/
	private static final String name = "Compass Handler";

	private static final String description = "Handles start and stop events to the compass";
	
	private Signature handlerSignatures[] ;
	
	private Compass node;
	/**************************************
	 * Constructor
	 **************************************/
	
	public CompassHandler(Compass node) {
		super(name, description);
		this.node = node;
		handlerSignatures = new Signature[2];
		
		// Neither command takes parameters, so each signature has an empty parameter list.
		handlerSignatures[0] = new Signature(new String[] { }, CMD_STARTCOMPASS, "");
		handlerSignatures[1] = new Signature(new String[] { }, CMD_STOPCOMPASS, "");
	}

	// Handle the event
	public void handle(HgraphEvent event) {
		// Only the two known commands are acted on. For either one, super.handle runs before the
		// compass call. Any other command falls through both branches and is ignored.
		if (event.getCommand().equals(CMD_STARTCOMPASS)) {
			super.handle(event);
			node.doStart();
		}
		
		else if (event.getCommand().equals(CMD_STOPCOMPASS)) {
			super.handle(event);
			node.doStop();
		}
	}

	
	public Signature[] getSignatures() { return handlerSignatures; }
}
