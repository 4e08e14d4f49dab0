package ist.palcom.visualization.manager;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Path;

/**
 * The local copy of the mirror node of an accomplice service, named after its sender. Its
 * subtree is a context of the visualization manager at the callback path: every node added
 * below it relays browser and MirrorOut commands there.
 */
public class MirrorNode extends HgraphNode
{
	public void setCallbackPath(Path callbackPath)
	{
		// Call once only. Each call adds another listener, so every node added later would join
		// twice.
		getFuncFunc().addListener(new HgraphContextListener(callbackPath), null);
	}
}
