/*
 * Sends the manager's browsing commands to nodes by path. Each command is tagged with the return
 * command that HgraphManagerReturnHandler accepts, so replies come back to
 * HgraphManager.returnEvent.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractInvokator;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

public class HgraphManagerInvokator extends AbstractInvokator {
	
	private static final String name = "Hgraph Manager Invokator";
	private static final String description = "Invokator for invoking commands across the H-Graph.\n"+
											   "All return events are aimed at hitting the HgraphManagerReturnHandler";

	public HgraphManagerInvokator(HgraphManager node) {

		super(node, name, description);
	}

	/**
	 * Commands without an argument pass null as the value.
	 */
	public void invokeHasChild(Path p) {

		invoke("cmd_haschild", p, HgraphManagerReturnHandler.CMD_RETURN_CD, null);
	}

	public void invokePrint(Path p) {

		invoke("cmd_print", p, HgraphManagerReturnHandler.CMD_RETURN_DIR, null);
	}

	public void invokePrintFull(Path p) {

		invoke("cmd_print_full", p, HgraphManagerReturnHandler.CMD_RETURN_DIR, null);
	}

	public void invokePrintFullRecursively(Path p) {

		// All three print variants use CMD_RETURN_DIR, so their replies are keyed alike.
		invoke("cmd_print_recursively", p, HgraphManagerReturnHandler.CMD_RETURN_DIR, null);
	}

	/**
	 * The name Value is passed through as the command's argument.
	 */
	public void invokeNewChild(Path p, Value name) {

		invoke("cmd_newchild", p, HgraphManagerReturnHandler.CMD_RETURN_NEWNODE, name);
	}

	public void invokeRemoveChild(Path p, Value name) {

		invoke("cmd_removechild", p, HgraphManagerReturnHandler.CMD_RETURN_REMOVENODE, name);
	}

	public void invokeSetName(Path p, Value name) {

		invoke("cmd_setname", p, HgraphManagerReturnHandler.CMD_RETURN_SETNAME, name);
	}
}
