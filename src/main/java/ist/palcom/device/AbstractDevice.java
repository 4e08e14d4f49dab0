package ist.palcom.device;

import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDDevice;

import java.io.IOException;

/**
 * The base of a device program. The constructor creates the scheduler and the device context;
 * subclasses create and register their services in <code>initDevice</code> (or in their
 * constructor) and stop them in <code>stopDevice</code>; <code>run</code> initialises the device
 * and then runs its threads until they have all ended.
 */
public abstract class AbstractDevice implements Runnable {

	/** The context of this device, created by {@link #createDeviceContext}. */
	protected DeviceContext context;

	private PalcomScheduler scheduler;

	private boolean initialized;

	public AbstractDevice(DeviceID deviceID) {
		scheduler = new PalcomScheduler();
		// Called from this constructor, so an override runs before the subclass's own fields are
		// set and must not use them.
		context = createDeviceContext(deviceID, scheduler);
	}

	/**
	 * Creates the context of this device, with its modules.
	 */
	protected abstract DeviceContext createDeviceContext(DeviceID deviceID, PalcomScheduler scheduler);

	public DeviceContext getDeviceContext() {
		return context;
	}

	public PRDDevice getDeviceInfo() {
		return context.getDeviceInfo();
	}

	/**
	 * Sets the friendly name of the device, which is announced with it.
	 */
	public void setName(String name) {
		context.setName(name);
	}

	/**
	 * Starts the modules of the device: it is announced with its services from then on. Only the
	 * first call has an effect.
	 */
	protected void initDevice() throws IOException {
		if (initialized)
			return;
		// Set before starting, so a nested call returns at once.
		initialized = true;
		context.getRemoteConnectManager().start();
		context.getDiscoveryManager().start();
		context.getResourceManager2().start();
	}

	/**
	 * Tells the other devices that this device is leaving and stops its modules, so that
	 * <code>run</code> returns.
	 */
	protected void stopDevice() throws IOException {
		if (!initialized)
			return;
		// Cleared first, so a call during stopping returns at once.
		initialized = false;
		context.getRemoteConnectManager().stop();
		context.getResourceManager2().stop();
		context.getDiscoveryManager().stop();
		context.getConnectionsManager().stop();
		context.getHgraphManager().stop();
		// Sent before the communication manager stops, while it can still send.
		context.getCommunicationManager().sendHeartAttack();
		context.getCommunicationManager().stop();
		context.getRoutingManager().stop();
		if (context.getDeviceIO() != null)
			context.getDeviceIO().close();
	}

	/**
	 * Stops the device from any thread: <code>stopDevice</code> runs on one of the device's
	 * threads, after which <code>run</code> returns.
	 */
	public void requestStop() {
		// Runs on the scheduler so stopping does not race the device's own threads.
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				try {
					stopDevice();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Initialises the device (unless already done) and runs its threads. Returns when all have
	 * ended, for instance after <code>stopDevice</code>.
	 */
	public void run() {
		if (!initialized) {
			// Initialisation runs as a scheduler thread rather than here, like the device's other
			// work.
			scheduler.scheduleThread(new PalcomPriorityThread() {
				public void run() {
					try {
						initDevice();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Blocks until every scheduled thread has ended.
		scheduler.run();
		try {
			// Stops the modules when the threads ended without stopDevice.
			if (initialized)
				stopDevice();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
