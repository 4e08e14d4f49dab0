package ist.palcom.visualization.manager;

import ist.palcom.hgraph.IHgraphNode;

/**
 * Callback of the HgraphBrowserInHandler: what the remote hgraph browsing answers.
 */
public interface HgraphBrowserInHandlerCallback
{
	public void gotNode(String node);

	/**
	 * valueXML is the value of the live view update as XML text.
	 */
	public void gotLive(String path, String command, String valueXML);

	public void gotConnect();

	public void gotDisconnect();

	public void setTypeManagerName(IHgraphNode tm);
}
