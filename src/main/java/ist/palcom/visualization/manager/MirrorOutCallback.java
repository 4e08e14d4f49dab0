package ist.palcom.visualization.manager;

import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

/**
 * Callback used to relay MirrorOut events.
 */
public interface MirrorOutCallback
{
	/**
	 * Relays a command for the mirrored node at the given path, with its value.
	 */
	public void mirrorOut(Path path, String command, Value value);
}
