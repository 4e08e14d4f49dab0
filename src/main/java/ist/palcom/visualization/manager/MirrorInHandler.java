/*
 * Receives cmd_mirrorin events whose value wraps an IHgraphNode and passes the whole event to a
 * MirrorInCallback.
 */
package ist.palcom.visualization.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Signature;

/**
 * Handler used to receive MirrorIn events and relay them to a MirrorInCallback.
 */
public class MirrorInHandler extends AbstractHandler
{
	/**
	 * Command handled by the MirrorInHandler.
	 */
	public final static String CMD_MIRRORIN = "cmd_mirrorin";

	private static final String description = "Relays mirror events from accomplice services";

	private static final String name = "Mirror In Handler";

	private Signature[] handlerSignatures;

	private MirrorInCallback callback;

	public MirrorInHandler(MirrorInCallback cb)
	{
		super(name, description);
		callback = cb;

		handlerSignatures = new Signature[1];
		// getSimpleName gives "IHgraphNode", the same type string the other handlers write out.
		handlerSignatures[0] = new Signature(
				new String[] {IHgraphNode.class.getSimpleName()},
				CMD_MIRRORIN,
				""
			);
	}

	public Signature[] getSignatures()
	{
		return handlerSignatures;
	}

	public void handle(HgraphEvent event)
	{
		if(event.getCommand().equals(CMD_MIRRORIN))
		{
			super.handle(event);
			// The event is passed on as it is; reading the sender, command, path and dataXML
			// values is left to the callback.
			callback.mirrorIn(event);
		}
	}
}
