/*
 * Yields the actualNum stored entries of a circular array of numLogs Values, each once; remove has
 * no effect.
 */
package ist.palcom.hgraph;

import java.util.Iterator;

public class LogIterator implements Iterator
{
	private int numLogs;
	private int actualNum;
	private int writeNum;
	private Value[] logs;
	private int ctr = 0;


	public LogIterator(Value[] logs, int numLogs, int actualNum, int writeNum)
	{
		this.logs = logs;
		this.numLogs = numLogs;
		this.actualNum = actualNum;
		this.writeNum = writeNum;
	}


	public boolean hasNext()
	{
		if(ctr < actualNum)
			return true;

		return false;
	}


	/**
	 * Example: numLogs 4, writeNum 1, actualNum 3 reads slots 2, 3, 0; adding numLogs keeps the
	 * index non-negative.
	 */
	public Object next()
	{
		// Oldest first: the actualNum entries end in the slot before writeNum.
		Value tmp = logs[(writeNum - actualNum + ctr + numLogs) % numLogs];
		ctr++;
		return tmp;
	}


	public void remove()
	{
		// do nothing
	}

}
