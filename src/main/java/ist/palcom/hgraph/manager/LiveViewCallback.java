package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

/**
 * Implemented by HgraphManagerService, which LiveViewHandler calls for each live view event.
 */
public interface LiveViewCallback
{
	
	/**
	 * Indicating that a liveview initial sync will follow
	 */
	public static final String INITIAL_SYNC = "initial sync";
	
	
	/**
	 * Gets called when a call from the live hook
	 * @param callerPath the path of the caller
	 * @param command the command executed
	 * @param value the value passed to the node
	 */
	public void liveViewCallback(Path callerPath, String command, Value value);
}
