/*
 * Runs the body of run() on its own daemon thread and hands control back and forth with a caller,
 * so only one side proceeds at a time. The active flag, read and written under this object's
 * monitor, says whose turn it is: attach sets it and waits for it to clear, and suspend clears it
 * and waits for it to be set. The new thread suspends first, so the body starts only at the first
 * attach.
 */
package ist.palcom.base;

public class Coroutine
{

    private boolean active;
    private CoroutineThread thread;
    private static int counter = 0;

    public Coroutine()
    {
	setActive(false);
	thread = new CoroutineThread();
	thread.start();
	// An attach before the new thread has parked would be undone by its first suspend.
	while (thread.getState() != Thread.State.WAITING) Thread.yield();
    }
    
    public void run() {}

    /**
     * Returns once the coroutine calls suspend or its thread ends; an interrupt of the waiting
     * caller becomes CoroutineInterruptedError.
     */
    public synchronized void attach()
    {
	setActive(true);
	notifyAll();
	while (active)
	    try
	    {
		wait();
	    }
            catch (InterruptedException e)
	    {
		throw new CoroutineInterruptedError();
	    }
    }

    public synchronized void suspend()
    {
	if (!(Thread.currentThread() instanceof CoroutineThread))
	    throw new RuntimeException("suspend was called by an \"ordinary\" Java thread. Only coroutines may call suspend.");

	setActive(false);
	notifyAll();
	while (!active)
	    try
	    {
		wait();
	    }
            catch (InterruptedException e)
	    {
		throw new CoroutineInterruptedError();
	    }
    }

    /**
     * When active, the thrown error unwinds run() into CoroutineThread.run; otherwise the thread
     * is interrupted so its pending wait throws the same error.
     */
    public synchronized void terminate()
    {
	if (!(Thread.currentThread() instanceof CoroutineThread))
	    throw new RuntimeException("terminate was called by an \"ordinary\" Java thread. Only coroutines may call terminate.");
      
	if (active)
	    throw new CoroutineInterruptedError();
      
	thread.interrupt();
    }

    private synchronized void setActive(boolean active)
    {
	this.active = active;
	notifyAll();
    }

    private static synchronized String getUniqueThreadName()
    {
	counter++;
	return "Coroutine " + counter;
    }
    
    private class CoroutineThread extends Thread
    {
	public CoroutineThread()
	{
	    super(getUniqueThreadName());
	    setDaemon(true);
	}

	@Override
    public void run()
	{
	    try
	    {
		Coroutine.this.suspend();
		synchronized(Coroutine.this)
		{
		    Coroutine.this.run();
		}
	    }
            catch (CoroutineInterruptedError e)
            {
            }
	    // Clearing the flag on exit, also when run throws, releases a caller still waiting in attach.
	    finally
	    {
		setActive(false);
	    }
	}
    }

    private static class CoroutineInterruptedError extends Error
    {
    }
}
