package ist.palcom.device;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.ConnectionInfo;
import ist.palcom.resource.descriptor.DeviceAddress;
import ist.palcom.resourceAddressing.AInfoEvent;

/**
 * Makes a remote connect request on behalf of a high level
 * application that wants to connect a provider and a customer.
 */
public class HLRemoteConnectHelper extends Monitor {

	/**
	 * result is signalled by the helper thread when it finishes. free is signalled when cht is
	 * cleared, so only one connect runs at a time.
	 */
	private Condition result;
	private Condition free;
	private boolean success;
	private ConnectHelperThread cht;
	private DeviceContext context;
	private ConnectionInfo resultCI;

	public HLRemoteConnectHelper(DeviceContext dc) {
		super(dc.getScheduler());
		this.context = dc;
		result = new Condition();
		free = new Condition();
	}

	/**
	 * Tries to set a connection between a provider and a customer.
	 * Requests the connection through the resource addressing manager, waits some time
	 * for the connection to be established, and tries again.
	 * Fails if the timeout time is reached.
	 *
	 * @param connectionInfo	the <code>ConnectionInfo</code> with the information to
	 * set the connection
	 * @param period	the time to wait between connection attempts
	 * @param timeout	the time to expire for the operation to be canceled
	 *
	 * @return the established <code>ConnectionInfo</code> if successful, <code>null</code> otherwise
	 */
	public ConnectionInfo doConnect(ConnectionInfo connectionInfo, long period, long timeout) {
		ConnectionInfo retVal;
		enterMonitor();
		{
			// This serialises callers: a second doConnect waits until the previous helper thread
			// has been cleared.
			while (cht != null)
				free.await();
			setupHelperThread(connectionInfo, period, timeout);
			// The flag is reset before waiting so that a stale value from an earlier call is never
			// returned.
			success = false;
			result.await();
			// This is null after a timeout, or else the ConnectionInfo reported back for this
			// request.
			retVal = resultCI;
			terminateHelperThread();
		}
		exitMonitor();
		return retVal;
	}

	private void setSuccess(boolean success, ConnectionInfo ci) {
		enterMonitor();
		{
			this.success = success;
			resultCI = ci;
			result.causeAll();
		}
		exitMonitor();
	}

	private void setupHelperThread(ConnectionInfo ci, long period, long timeout) {
		cht = new ConnectHelperThread(ci, period, timeout);
		context.getScheduler().scheduleThread(cht);
	}

	private void terminateHelperThread() {
		cht.terminate();
		if (!success)
			;
		// Wakes one waiting doConnect caller, if any.
		cht = null;
		free.causeOne();
	}

	private class ConnectHelperThread extends PalcomPriorityThread {

		private ConnectionInfo ci;
		private long timeout;
		private long period;

		ConnectHelperThread(ConnectionInfo ci, long period, long timeout) {
			this.ci = ci;
			this.timeout = timeout;
			this.period = period;
			// Listening on both device addresses starts, and the first request is sent, in the
			// constructor, before the thread is scheduled.
			DeviceAddress da1 = ci.getProviderAddress().getDeviceAddress();
			DeviceAddress da2 = ci.getCustomerAddress().getDeviceAddress();
			context.getResourceAddressingManager().listenForConnections(this, da1);
			context.getResourceAddressingManager().listenForConnections(this, da2);
			context.getResourceAddressingManager().requestConnection(ci);
		}

		public void run() {
			try {
				// timeout is compared with differences of time(), so it must use the same units.
				// For example, t=1000 and timeout=5000 means the thread gives up once time()
				// reaches 6000.
				int t = ist.palcom.base.System.instance().time();
				enablePeriodicEvents(period);
				while (ist.palcom.base.System.instance().time() - t < timeout) {
					Event e = waitEvent();
					if (e instanceof AInfoEvent) {
						AInfoEvent ie = (AInfoEvent) e;
						if (ie.getInfo() instanceof ConnectionInfo) {
							ConnectionInfo tmp = (ConnectionInfo) ie.getInfo();
							// Only a connection equal to the requested one counts. Other
							// connections reported for the same devices are ignored.
							if (tmp.equals(ci)) {
								setSuccess(true, (ConnectionInfo) ie.getInfo());
								disablePeriodicEvents();
								return;
							}
						}
					} else {
						// Any event other than an AInfoEvent, such as a periodic tick, causes the
						// request to be sent again.
						context.getResourceAddressingManager().requestConnection(ci);
					}
				}
				setSuccess(false, null);
				disablePeriodicEvents();
			} finally {
				// Runs on every exit path, including the early return on success.
				DeviceAddress da1 = ci.getProviderAddress().getDeviceAddress();
				DeviceAddress da2 = ci.getCustomerAddress().getDeviceAddress();
				context.getResourceAddressingManager().stopListeningForConnections(this, da1);
				context.getResourceAddressingManager().stopListeningForConnections(this, da2);
			}
		}
	}
}
