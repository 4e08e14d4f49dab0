/*
 * Sends the start and stop commands to a compass node at a given path through the inherited invoke
 * call. The plain strings match the commands CompassHandler checks for.
 */
package ist.palcom.services.location.compass;

import ist.palcom.hgraph.AbstractInvokator;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;

/**Invokes a command in the node.  The commands are "cmd_start" and "cmd_stop".
 * 
 *
 */
public class CompassInvokator extends AbstractInvokator {
	private static final String name = "Compass Invokator";

	private static final String description = "Invokes start and stop events in the compass.\n";

	public CompassInvokator(IHgraphNode node) {
		super(node, name, description);
	}

	public void invokeStart(Path p) {
		// "cmd_start" must stay equal to CompassHandler's start constant. No parameters are sent,
		// and both remaining arguments are passed as null.
		invoke("cmd_start", p, null, null);
	}

	public void invokeStop(Path p) {
		invoke("cmd_stop", p, null, null);
	}
}
