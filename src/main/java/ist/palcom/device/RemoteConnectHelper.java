package ist.palcom.device;

import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.PRDConnection;

import java.io.IOException;

/**
 * Makes a remote connect request on behalf of a high level
 * application that wants to connect a provider and a customer.
 */
public class RemoteConnectHelper extends Monitor {

	private Condition result;
	private Condition free;
	private boolean success;
	private ConnectHelperThread cht;
	private DeviceContext context;

	public RemoteConnectHelper(DeviceContext dc) {
		super(dc.getScheduler());
		this.context = dc;
		result = new Condition();
		free = new Condition();
	}

	/**
	 * Tries to set a connection between a provider and a customer.
	 * Sends a <code>RemoteConnect</code> request, waits some time for the connection
	 * to be established, and tries again.
	 * Fails if the timeout time is reached.
	 *
	 * @param connectionInfo	the <code>PRDConnection</code> with the information to
	 * set the connection
	 * @param period	the time to wait between connection attempts
	 * @param timeout	the time to expire for the operation to be canceled
	 *
	 * @return <code>true</code> if successful, <code>false</code> otherwise
	 */
	public boolean doConnect(PRDConnection connectionInfo, long period, long timeout) {
		boolean retVal;
		enterMonitor();
		{
			// Only one connect runs at a time. Later callers wait for free.
			while (cht != null)
				free.await();
			setupHelperThread(connectionInfo, period, timeout);
			success = false;
			result.await();
			// The result is read before the helper is cleared and the next caller is let in.
			retVal = success;
			terminateHelperThread();
		}
		exitMonitor();
		return retVal;
	}

	private void setSuccess(boolean success) {
		enterMonitor();
		{
			this.success = success;
			result.causeAll();
		}
		exitMonitor();
	}

	private void setupHelperThread(PRDConnection ci, long period, long timeout) {
		cht = new ConnectHelperThread(ci, period, timeout);
		context.getScheduler().scheduleThread(cht);
	}

	private void terminateHelperThread() {
		cht.terminate();
		if (!success)
			;
		cht = null;
		free.causeOne();
	}

	private class ConnectHelperThread extends PalcomPriorityThread {

		private PRDConnection ci;
		private long timeout;
		private long period;

		ConnectHelperThread(PRDConnection ci, long period, long timeout) {
			this.ci = ci;
			this.timeout = timeout;
			this.period = period;
			// Registration by device ID happens before the first request is sent.
			context.getResourceManager2().updatePRDConnectionReceiver(ci.getDeviceID(), this);
			try {
				// If the first request fails, the error is only printed. Periodic resends keep
				// retrying until the timeout.
				context.getRemoteConnectManager().requestConnect(ci);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			try {
				// timeout is measured as a difference of time() values. For example, t=200 and
				// timeout=3000 means the thread stops at 3200.
				int t = ist.palcom.base.System.instance().time();
				enablePeriodicEvents(period);
				while (ist.palcom.base.System.instance().time() - t < timeout) {
					Event e = waitEvent();
					if (e instanceof InfoEvent) {
						InfoEvent ie = (InfoEvent) e;
						if (ie.getInfo() instanceof PRDConnection) {
							PRDConnection tmp = (PRDConnection) ie.getInfo();
							// Only an equal PRDConnection ends the wait. Other connection info for
							// the device is ignored.
							if (tmp.equals(ci)) {
								setSuccess(true);
								disablePeriodicEvents();
								return;
							}
						}
					} else
						try {
							// A failed resend is printed and the loop continues until the timeout.
							context.getRemoteConnectManager().requestConnect(ci);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				}
				setSuccess(false);
				disablePeriodicEvents();
			} finally {
				// Unregisters on every exit path, including the early return on success.
				context.getResourceManager2().removePRDConnectionReceiver(ci.getDeviceID(), this);
			}
		}
	}
}
