/*
 * Named callback attached to a node, triggered with a command, a Value and the sender's Path.
 */
package ist.palcom.hgraph;

public interface Listener
{
	public String getName();

	public void setNode(IHgraphNode node);

	public String getDescription();

	public void trigger(String command, Value value, Path fromPath);

	public Path getReturnPath();
}
