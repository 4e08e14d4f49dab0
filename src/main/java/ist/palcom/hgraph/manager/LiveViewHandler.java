package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;
import ist.palcom.hgraph.Value;

public class LiveViewHandler extends AbstractHandler
{
	public static final String CMD_LIVE_VIEW_EVENT = "cmd_live_view_event";
	public static final String name = "live view handler";
	public static final String description = "handles live view events";
	
	private Signature[] handlerSignatures;
	private LiveViewCallback callback;
	
	public LiveViewHandler(LiveViewCallback callback)
	{
		super(name, description);
		this.callback = callback;
		handlerSignatures = new Signature[1];
		// The single signature has no parameters, the command CMD_LIVE_VIEW_EVENT and the type
		// "Value".
		handlerSignatures[0] = new Signature(new String[0], CMD_LIVE_VIEW_EVENT, "Value");
	}
	
	/**
	 * Handles events when the node injects call commands to the callback
	 * @param event The HgraphEvent to handle
	 */
	public void handle(HgraphEvent event)
	{
		// Any other command is ignored, including the call to the base handler.
		if(event.getCommand().equals(CMD_LIVE_VIEW_EVENT))
		{
			super.handle(event);
			// The event value must wrap another Value. Its name becomes the command string, and
			// the inner Value is cast, so a non-Value payload throws ClassCastException.
			callback.liveViewCallback(
					event.getFromPath(), 
					event.getValue().getName(), 
					(Value)event.getValue().getValue());
		}
	}
	
	/**
	 * Gets the signature used to invoke the LiveViewHandler
	 * @return Signature[] containing the signatures.
	 */
	public Signature[] getSignatures()
	{
		return handlerSignatures;
	}
}
