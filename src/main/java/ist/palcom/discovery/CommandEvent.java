package ist.palcom.discovery;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.Command;

/**
 * Tells a command receiver that a command has been invoked on, or has arrived at, a service
 * proxy. The source is that proxy.
 */
public class CommandEvent extends Event {

	private Command command;
	private Object source;

	/**
	 * The source is the service proxy that the command was invoked on or arrived at.
	 */
	public CommandEvent(Command command, Object source) {
		this.command = command;
		this.source = source;
	}

	public Command getCommand() {
		return command;
	}

	public Object getSource() {
		return source;
	}
}
