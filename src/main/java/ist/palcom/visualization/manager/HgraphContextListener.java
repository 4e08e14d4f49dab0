package ist.palcom.visualization.manager;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

import java.util.Iterator;

/**
 * Keeps a context of the visualization manager (a mirror, or the tree of the hgraph browser)
 * connected to it: each node added to the context gets this listener and an
 * HgraphBrowserHgraphProxyListener, and MirrorOut commands of its nodes go to the callback path.
 */
public class HgraphContextListener extends AbstractListener
{
	private static final String name = "Hgraph Context Listener";
	private static final String description = "Joins added nodes to the context of the visualization manager";

	public HgraphContextListener(Path callbackPath)
	{
		super(name, description, callbackPath);
	}

	public void trigger(String command, Value value, Path callerPath)
	{
		// The value of cmd_addchild holds the child that was added.
		if(command.equals("cmd_addchild"))
			join((IHgraphNode) value.getValue());
		else if(command.equals(MirrorOutHandler.CMD_MIRROROUT))
			callback(command, value);
	}

	private void join(IHgraphNode child)
	{
		// Joined nodes get listeners with the same return path, so their own later children join
		// as well. Joining a node twice gives it the listeners twice, and each command is then
		// relayed twice.
		child.getFuncFunc().addListener(new HgraphContextListener(returnPath), null);
		child.getFuncFunc().addListener(new HgraphBrowserHgraphProxyListener(returnPath), null);
		// Nodes that came with the child were added before it joined, so nothing announced them.
		Iterator iter = child.getChildIterator();
		while(iter.hasNext())
			join((IHgraphNode) iter.next());
	}
}
