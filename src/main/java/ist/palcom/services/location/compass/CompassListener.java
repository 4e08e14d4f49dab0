package ist.palcom.services.location.compass;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

/**This listens on the node calls it when there is a new value in its values.
 * 
 *
 */
public class CompassListener extends AbstractListener {
	
	private static final String name = "Compass Listener";

	private static final String description = "Listens on changes in the compass string"; 

	public CompassListener(Path callbackPath) {
		super(name, description, callbackPath);
	}

	/**
	 * Only value changes named "compass string" are forwarded, as "return_compassstring", which
	 * CompassCallbackHandler accepts.
	 */
	public void trigger(String command, Value params, Path callerPath) {
		
		// Report the parameters back to the user.
		if (command.equals("cmd_setvalue") && params.getName().equals("compass string")) {
			callback("return_compassstring", params);
		}
	}
}
