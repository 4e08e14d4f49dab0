package ist.palcom.visualization.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Signature;

/**
 * Handler used to receive MirrorOut events and relay them
 * to a VizManagerCallback.
 */
public class VizManagerCallbackHandler extends AbstractHandler
{
	/**
	 * Command handled by the VizManagerCallbackHandler.
	 */
	public final static String CMD_VIZMANAGEREVENT = "cmd_vizmanagerevent";
	
	private static final String description = 
		"Handles and relays callback events for nodes listening " +
		"on events from either the accomplicemanager or the " +
		"visalizationmanager";
	
	private static final String name = "Viz Manager Callback Handler";

	private Signature[] handlerSignatures;
	
	private VizManagerCallback callback;
		
	/**
	 * Constructs an instance with the given callback mechanism to be used
	 * when processing the MirrorOut event.
	 * @param cb The callback receiving the MirrorOut events.
	 */
	public VizManagerCallbackHandler(VizManagerCallback cb)
	{		
		super(name,description);
		callback = cb;
		
		handlerSignatures = new Signature[1];
		// One signature: CMD_VIZMANAGEREVENT taking an HgraphEvent.
		handlerSignatures[0] = new Signature(
				new String[] {HgraphEvent.class.getSimpleName()},
				CMD_VIZMANAGEREVENT,
				""
			);
	}
	
	
	
	/**
	 * Returns the signatures of the handled events that this handler
	 * will capture and process.
	 */
	public Signature[] getSignatures()
	{
		return handlerSignatures;
	}
	
	
	/**
	 * EventHandling method.
	 */
	public void handle(HgraphEvent event)
	{
		// Other commands, and events whose value is not a node, are dropped without a call to
		// super.handle or to the callback. Accepted events reach super.handle before the callback.
		if(event.getCommand().equals(CMD_VIZMANAGEREVENT)
			&& event.getValue().getValue() instanceof IHgraphNode)
		{
			super.handle(event);
			callback.mirrorOut((IHgraphNode)event.getValue().getValue());
		}
	}
}
