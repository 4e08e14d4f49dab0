package ist.palcom.visualization.manager;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

/**
 * Listener class for events triggered from mirror nodes.
 * 
 */
public class VizManagerListener extends AbstractListener {

	/** Command string for the trigger from mirror nodes. */
	public static final String CMD_VIZTRIGGER = "cmd_viztrigger";
	
	private static final String name = "Viz Manager Event Listener";
	private static final String description = "Listens for change events triggered by mirror nodes.";
	
	/**
	 * Constructor.
	 * @param callbackPath the node where this listeners belongs to, which will
	 * 		be returned during callbacks.
	 */
	public VizManagerListener (Path callbackPath) {
		// The fixed name and description identify this listener to the superclass.
		super (name, description, callbackPath);
	}
	
	/**
	 * Handles commands by checking if the given command is 
	 * <code>CMD_VIZTRIGGER</code> and ignores all others. 
	 * If recognized the event is forwarded to the callback location 
	 * set in the constructor using <code>"cmd_vizmanagerevent"</code>
	 * as callback command.
	 * @see AbstractListener#trigger(String, Value, Path)
	 */
	@Override
	public void trigger(String command, Value value, Path callerPath) {
		// A null command throws NullPointerException here, and any other command is dropped
		// silently. The value is forwarded unchanged, and the caller path is not passed on.
		if (command.equals (CMD_VIZTRIGGER)) {
			// This is the signal from a mirror node and returned in an 
			//	event.
			callback (
					"cmd_vizmanagerevent", 
					value);
		}	
	}
	
}
