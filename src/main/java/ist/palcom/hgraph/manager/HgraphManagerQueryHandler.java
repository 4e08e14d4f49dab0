/*
 * Accepts the cmd_manage_* query commands sent to the manager node and hands each one to
 * HgraphManager.queryEvent. That method forwards it to the target node and answers the sender once
 * the reply arrives.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;

public class HgraphManagerQueryHandler extends AbstractHandler {
	
	/**
	 * Command names other nodes send to the manager; queryEvent compares against these same
	 * constants to pick the command to forward.
	 */
	public static final String CMD_MG_CD = "cmd_manage_cd";
	public static final String CMD_MG_DIR = "cmd_manage_dir";
	public static final String CMD_MG_DIRFULL = "cmd_manage_dirfull";
	public static final String CMD_MG_DIRRECURSIVE = "cmd_manage_dirrec";
	public static final String CMD_MG_DIRFULLRECURSIVE = "cmd_manage_dirfullrec";
	public static final String CMD_MG_NEWNODE = "cmd_manage_newnode";
	public static final String CMD_MG_REMOVENODE = "cmd_manage_rmnode";
	public static final String CMD_MG_SETNAME = "cmd_manage_setname";

	private static final String name = "HgraphManager Query Handler";
	private static final String description = "Handles query events for browsing the hgraph";

	private Signature[] handlerSignatures;
	/**
	 * Manager that every accepted query is forwarded to.
	 */
	private HgraphManager manager;

	public HgraphManagerQueryHandler(HgraphManager manager) {

		super(name, description);
		this.manager = manager;

		// One signature per command constant: the argument types, the command and the type of
		// result the sender gets back. Only setname takes two strings.
		handlerSignatures = new Signature[8];

		handlerSignatures[0] = new Signature(new String[] { "string" }, CMD_MG_CD, "boolean");
		handlerSignatures[1] = new Signature(new String[] { "string" }, CMD_MG_DIR, "string");
		handlerSignatures[2] = new Signature(new String[] { "string" }, CMD_MG_DIRFULL, "string");
		handlerSignatures[3] = new Signature(new String[] { "string" }, CMD_MG_DIRRECURSIVE, "string");
		handlerSignatures[4] = new Signature(new String[] { "string" }, CMD_MG_DIRFULLRECURSIVE, "string");
		handlerSignatures[5] = new Signature(new String[] { "string" }, CMD_MG_NEWNODE, "int");
		handlerSignatures[6] = new Signature(new String[] { "string" }, CMD_MG_REMOVENODE, "int");
		handlerSignatures[7] = new Signature(new String[] { "string", "string" }, CMD_MG_SETNAME, "int");
	}

	public Signature[] getSignatures() {

		return handlerSignatures;
	}

	public void handle(HgraphEvent event) {

		String x = event.getCommand();

		// Events with any other command are ignored. Matching ones go through the base handler
		// first and then to the manager.
		if (x.equals(CMD_MG_CD) ||
			x.equals(CMD_MG_DIR) ||
			x.equals(CMD_MG_DIRFULL) ||
			x.equals(CMD_MG_DIRRECURSIVE) ||
			x.equals(CMD_MG_DIRFULLRECURSIVE) ||
			x.equals(CMD_MG_NEWNODE) ||
			x.equals(CMD_MG_REMOVENODE) ||
			x.equals(CMD_MG_SETNAME)) {

			super.handle(event);

			manager.queryEvent(event);
		}
	}
}
