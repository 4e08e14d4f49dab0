/*
 * Names and describes a log of Values, readable whole or as the last n.
 */
package ist.palcom.hgraph;

import java.util.Iterator;

public interface Invokator
{
	// meta-data
	public String getName();

	public String getDescription();


	// logs
	public Iterator getLogIterator();

	public Value[] getLast(int n);
}
