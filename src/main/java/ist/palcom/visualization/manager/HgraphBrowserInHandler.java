/*
 * Converts the answers from browsing a remote hgraph into calls on an
 * HgraphBrowserInHandlerCallback. A node arrives as an XML string, and a live-view update as a
 * node whose path, command and value entries are read out as three Strings. Connect and disconnect
 * carry nothing, and the type manager is passed on as a node. Each command maps to one callback
 * method.
 */
package ist.palcom.visualization.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Signature;
import ist.palcom.hgraph.ValueFunc;

/**
 * Takes what comes back from browsing a remote hgraph (a node's XML, live view updates, the
 * connection state) and the type manager to use, and relays them to its callback.
 */
public class HgraphBrowserInHandler extends AbstractHandler
{
	public static final String CMD_GOTNODE = "cmd_gotnode";
	public static final String CMD_GOTLIVE = "cmd_gotlive";
	public static final String CMD_GOTCONNECT = "cmd_gotconnect";
	public static final String CMD_GOTDISCONNECT = "cmd_gotdisconnect";
	public static final String CMD_SETTYPEMANAGER = "cmd_settypemanager";

	private static final String name = "Hgraph Browser In Handler";
	private static final String description = "Handles answers from browsing a remote hgraph";

	private Signature[] handlerSignatures;

	private HgraphBrowserInHandlerCallback callback;

	public HgraphBrowserInHandler(HgraphBrowserInHandlerCallback callback)
	{
		super(name, description);
		this.callback = callback;

		// One signature for each of the five commands; connect and disconnect take no argument.
		handlerSignatures = new Signature[5];
		handlerSignatures[0] = new Signature(new String[]{"String"}, CMD_GOTNODE, "");
		handlerSignatures[1] = new Signature(new String[]{"IHgraphNode"}, CMD_GOTLIVE, "");
		handlerSignatures[2] = new Signature(new String[]{}, CMD_GOTCONNECT, "");
		handlerSignatures[3] = new Signature(new String[]{}, CMD_GOTDISCONNECT, "");
		handlerSignatures[4] = new Signature(new String[]{"IHgraphNode"}, CMD_SETTYPEMANAGER, "");
	}

	public Signature[] getSignatures()
	{
		return handlerSignatures;
	}

	public void handle(HgraphEvent event)
	{
		String command = event.getCommand();
		if(command.equals(CMD_GOTNODE))
		{
			super.handle(event);
			// The value must wrap a String, or the cast fails.
			callback.gotNode((String) event.getValue().getValue());
		}
		else if(command.equals(CMD_GOTLIVE))
		{
			super.handle(event);
			// The node holds the path, command and value of the live view update.
			ValueFunc v = ((IHgraphNode) event.getValue().getValue()).getValueFunc();
			// All three entries must exist and hold Strings; the value is passed on as text.
			callback.gotLive((String) v.getValue("path").getValue(),
					(String) v.getValue("command").getValue(),
					(String) v.getValue("value").getValue());
		}
		else if(command.equals(CMD_GOTCONNECT))
		{
			super.handle(event);
			callback.gotConnect();
		}
		else if(command.equals(CMD_GOTDISCONNECT))
		{
			super.handle(event);
			callback.gotDisconnect();
		}
		else if(command.equals(CMD_SETTYPEMANAGER))
		{
			super.handle(event);
			// The node is passed on as it is.
			callback.setTypeManagerName((IHgraphNode) event.getValue().getValue());
		}
	}
}
