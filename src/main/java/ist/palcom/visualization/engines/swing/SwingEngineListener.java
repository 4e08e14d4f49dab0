package ist.palcom.visualization.engines.swing;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

/**
 * Sits on the nodes the Swing engine shows and tells the engine, at the callback path, about
 * added children (which get widgets) and widgets to be removed.
 */
public class SwingEngineListener extends AbstractListener
{
	public static final String CMD_NEWWIDGET = "cmd_newwidget";
	public static final String CMD_KILLWIDGET = "cmd_killwidget";

	private static final String name = "Swing Engine Listener";
	private static final String description = "Relays added children and removed widgets to the Swing engine";

	public SwingEngineListener(Path callbackPath)
	{
		super(name, description, callbackPath);
	}

	public void trigger(String command, Value value, Path callerPath)
	{
		// An added child goes on as CMD_NEWWIDGET with the child as its value. All other commands
		// except CMD_KILLWIDGET are ignored.
		if(command.equals("cmd_addchild"))
			callback(CMD_NEWWIDGET, value);
		else if(command.equals(CMD_KILLWIDGET))
			callback(CMD_KILLWIDGET, value);
	}
}
