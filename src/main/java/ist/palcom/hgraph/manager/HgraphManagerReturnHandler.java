/*
 * Receives the replies nodes send back to the manager and passes each one to
 * HgraphManager.returnEvent. That method matches it to a waiting call or a parked query by sender
 * path plus command.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;

public class HgraphManagerReturnHandler extends AbstractHandler {

	/**
	 * Return commands the manager attaches to its requests; the keys in monitorMap and queryMap
	 * end in one of these.
	 */
	public static final String CMD_RETURN_CD = "cmd_return_cd";
	public static final String CMD_RETURN_DIR = "cmd_return_dir";
	public static final String CMD_RETURN_NEWNODE = "cmd_return_newnode";
	public static final String CMD_RETURN_REMOVENODE = "cmd_return_removenode";
	public static final String CMD_RETURN_SETNAME = "cmd_return_setname";
	
	/**
	 * Live-view commands, also accepted and forwarded to returnEvent.
	 */
	public static final String CMD_SET_LIVE = "cmd_set_live"; 
	public static final String CMD_UNSET_LIVE = "cmd_unset_live";
	public static final String CMD_LIVE = "cmd_live";

	private static final String name = "HgraphManager Return Handler";
	private static final String description = "Handles return events for browsing the hgraph";

	private HgraphManager manager;

	private Signature[] handlerSignatures;

	public HgraphManagerReturnHandler(HgraphManager manager) {

		super(name, description);

		this.manager = manager;

		// The signatures take no arguments and declare the reply's type; the manager casts cd
		// replies to Boolean and node-edit replies to Integer.
		handlerSignatures = new Signature[8];

		handlerSignatures[0] = new Signature(new String[0], CMD_RETURN_CD, "boolean");
		handlerSignatures[1] = new Signature(new String[0], CMD_RETURN_DIR, "string");
		handlerSignatures[2] = new Signature(new String[0], CMD_RETURN_NEWNODE, "int");
		handlerSignatures[3] = new Signature(new String[0], CMD_RETURN_REMOVENODE, "int");
		handlerSignatures[4] = new Signature(new String[0], CMD_RETURN_SETNAME, "int");
		handlerSignatures[5] = new Signature(new String[0], CMD_SET_LIVE, "int");
		handlerSignatures[6] = new Signature(new String[0], CMD_UNSET_LIVE, "int");
		handlerSignatures[7] = new Signature(new String[0], CMD_LIVE, "String");
	}

	public Signature[] getSignatures() {

		return handlerSignatures;
	}

	public void handle(HgraphEvent event) {

		String x = event.getCommand();

		// Only these eight commands reach the manager, and the base handler sees each one first.
		if (x.equals(CMD_RETURN_CD) ||
			x.equals(CMD_RETURN_DIR) ||
			x.equals(CMD_RETURN_NEWNODE) ||
			x.equals(CMD_RETURN_REMOVENODE) ||
			x.equals(CMD_RETURN_SETNAME) ||
			x.equals(CMD_SET_LIVE) ||
			x.equals(CMD_UNSET_LIVE) ||
			x.equals(CMD_LIVE)) {

			super.handle(event);

			manager.returnEvent(event);
		}
	}
}
