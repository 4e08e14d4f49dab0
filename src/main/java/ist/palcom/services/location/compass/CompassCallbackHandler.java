package ist.palcom.services.location.compass;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;

/**This is the callback handler for the Compass.  It receives new values which are eventually sent to the service they belong.
 * 
 *
 */
public class CompassCallbackHandler extends AbstractHandler {

	// The names to use in using public methods
	public static final String CMD_RETURN_COMPASSSTRING = "return_compassstring";
		
	/**************************************
	 * The basic informmation about the handler
	 **************************************/
	private static final String name = "Compass Callback Handler";

	private static final String description = "Handles callback events from the Compass Listener";
	
	/**
	 * One signature, "return_compassstring" taking a Value. It must match the command
	 * CompassListener calls back with.
	 */
	private Signature handlerSignatures[] ;
	
	private CompassService node;
	/**************************************
	 * Constructor
	 **************************************/

	
	public CompassCallbackHandler(CompassService node) {
		super(name, description);
		this.node = node;
		handlerSignatures = new Signature[1];
		
		handlerSignatures[0] = new Signature(new String[] { "Value" }, CMD_RETURN_COMPASSSTRING, "");
	}

	// Handle the event
	public void handle(HgraphEvent event) {
		// Other commands, and events without a value, are ignored. The value is cast to String, so
		// a non-string value throws ClassCastException.
		if (event.getCommand().equals(CMD_RETURN_COMPASSSTRING) && event.getValue() != null) {
			super.handle(event);
			node.compassstring((String)event.getValue().getValue());
		}
	}

	
	public Signature[] getSignatures() { return handlerSignatures; }
}
