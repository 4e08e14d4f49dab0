package ist.palcom.visualization.manager;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;
import ist.palcom.hgraph.Value;

/**
 * Handler used to receive MirrorOut events from mirrored nodes and relay them to a
 * MirrorOutCallback. The event comes from the mirrored node; its value is named after the command
 * to relay and holds that command's value.
 */
public class MirrorOutHandler extends AbstractHandler
{
	/**
	 * Command handled by the MirrorOutHandler.
	 */
	public final static String CMD_MIRROROUT = "cmd_mirrorout";

	private static final String description = "Relays commands for mirrored nodes to their accomplice services";

	private static final String name = "Mirror Out Handler";

	private Signature[] handlerSignatures;

	private MirrorOutCallback callback;

	public MirrorOutHandler(MirrorOutCallback cb)
	{
		super(name, description);
		callback = cb;

		handlerSignatures = new Signature[1];
		// The argument type is matched by simple name, here "Value".
		handlerSignatures[0] = new Signature(
				new String[] {Value.class.getSimpleName()},
				CMD_MIRROROUT,
				""
			);
	}

	public Signature[] getSignatures()
	{
		return handlerSignatures;
	}

	public void handle(HgraphEvent event)
	{
		if(event.getCommand().equals(CMD_MIRROROUT))
		{
			super.handle(event);
			// The command comes from the value's name and the path from the event's sender. The
			// value's content must be a Value, or the cast fails.
			callback.mirrorOut(event.getFromPath(), event.getValue().getName(),
					(Value) event.getValue().getValue());
		}
	}
}
