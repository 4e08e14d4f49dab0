package ist.palcom.visualization.manager;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

/**
 * Relays the hgraph browser commands that widgets trigger on their nodes to the visualization
 * manager at the callback path, where HgraphBrowserHgraphProxyHandler takes them.
 */
public class HgraphBrowserHgraphProxyListener extends AbstractListener
{
	private static final String name = "Hgraph Browser Proxy Listener";
	private static final String description = "Relays hgraph browser commands to the visualization manager";

	public HgraphBrowserHgraphProxyListener(Path callbackPath)
	{
		super(name, description, callbackPath);
	}

	public void trigger(String command, Value value, Path callerPath)
	{
		// Only these five commands are relayed; everything else triggered on the node is dropped.
		// A new browser command must be added both here and in the handler's signatures.
		if(command.equals(HgraphBrowserHgraphProxyHandler.CMD_TOGGLEHGRAPHON)
				|| command.equals(HgraphBrowserHgraphProxyHandler.CMD_TOGGLEHGRAPHOFF)
				|| command.equals(HgraphBrowserHgraphProxyHandler.CMD_RELAYGETNODE)
				|| command.equals(HgraphBrowserHgraphProxyHandler.CMD_INSETLIVE)
				|| command.equals(HgraphBrowserHgraphProxyHandler.CMD_FORCEUPDATEPOS))
			callback(command, value);
	}
}
