/*
 * Turns the browser commands that HgraphBrowserHgraphProxyListener relays into calls on the
 * VisualizationManager. Opening the browser reads the device, path, node name and screen position
 * from value entries of the node that comes with the event. Closing, live view and position
 * updates map to a single manager call each. Node requests are re-triggered on the manager's node
 * as cmd_getnode, so whatever listens there fetches the node.
 */
package ist.palcom.visualization.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Signature;
import ist.palcom.hgraph.ValueFunc;

/**
 * Handles the hgraph browser commands that widgets trigger, on behalf of the visualization
 * manager. A request for a node's contents is passed on as cmd_getnode for whoever fetches
 * nodes from the remote device.
 */
public class HgraphBrowserHgraphProxyHandler extends AbstractHandler
{
	public static final String CMD_TOGGLEHGRAPHON = "cmd_togglehgraphon";
	public static final String CMD_TOGGLEHGRAPHOFF = "cmd_togglehgraphoff";
	public static final String CMD_RELAYGETNODE = "cmd_relaygetnode";
	public static final String CMD_INSETLIVE = "cmd_insetlive";
	public static final String CMD_FORCEUPDATEPOS = "cmd_forceupdatepos";
	/**
	 * Not handled here; it is what this handler triggers on the manager for cmd_relaygetnode.
	 */
	public static final String CMD_GETNODE = "cmd_getnode";

	private static final String name = "Hgraph Browser Proxy Handler";
	private static final String description = "Handles hgraph browser commands from widgets";

	private Signature[] handlerSignatures;

	private VisualizationManager manager;

	public HgraphBrowserHgraphProxyHandler(VisualizationManager manager)
	{
		super(name, description);
		this.manager = manager;

		// One signature for each of the five handled commands.
		handlerSignatures = new Signature[5];
		handlerSignatures[0] = new Signature(new String[]{"IHgraphNode"}, CMD_TOGGLEHGRAPHON, "");
		handlerSignatures[1] = new Signature(new String[]{}, CMD_TOGGLEHGRAPHOFF, "");
		handlerSignatures[2] = new Signature(new String[]{"String"}, CMD_RELAYGETNODE, "");
		handlerSignatures[3] = new Signature(new String[]{"String"}, CMD_INSETLIVE, "");
		handlerSignatures[4] = new Signature(new String[]{}, CMD_FORCEUPDATEPOS, "");
	}

	public Signature[] getSignatures()
	{
		return handlerSignatures;
	}

	public void handle(HgraphEvent event)
	{
		String command = event.getCommand();
		if(command.equals(CMD_TOGGLEHGRAPHON))
		{
			super.handle(event);
			// The node holds what PalWindow gathered about the window clicked.
			ValueFunc v = ((IHgraphNode) event.getValue().getValue()).getValueFunc();
			manager.toggleHgraphOn((String) v.getValue("deviceID").getValue(),
					(String) v.getValue("initialPath").getValue(),
					(String) v.getValue("nodeName").getValue(),
					((Integer) v.getValue("x").getValue()).intValue(),
					((Integer) v.getValue("y").getValue()).intValue(),
					((Integer) v.getValue("offset").getValue()).intValue());
		}
		else if(command.equals(CMD_TOGGLEHGRAPHOFF))
		{
			super.handle(event);
			manager.toggleHgraphOff();
		}
		else if(command.equals(CMD_RELAYGETNODE))
		{
			super.handle(event);
			// The same Value is passed on unchanged, with no caller path.
			manager.getFuncFunc().trigger(CMD_GETNODE, event.getValue(), null);
		}
		else if(command.equals(CMD_INSETLIVE))
		{
			super.handle(event);
			// The value must wrap a String: the path to show live.
			manager.setLive((String) event.getValue().getValue());
		}
		else if(command.equals(CMD_FORCEUPDATEPOS))
		{
			super.handle(event);
			// Re-centres the browser root, through the manager.
			manager.forceUpdatePosition();
		}
	}
}
