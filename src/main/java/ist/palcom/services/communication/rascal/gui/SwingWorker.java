package ist.palcom.services.communication.rascal.gui;

/**
 * Runs construct() on a thread of its own, so work started from the GUI does not block the event
 * dispatch thread.
 */
public abstract class SwingWorker {

	/**
	 * The work to do off the event dispatch thread.
	 */
	public abstract Object construct();

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				// The result of construct is discarded. Each call to start runs a new thread.
				construct();
			}
		}, "SwingWorker").start();
	}
}
