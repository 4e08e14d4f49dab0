package ist.palcom.device;

/**
 * Runs a device on a Java thread of its own, as its main would, and stops it from one of its own
 * threads; for tests with several devices in one JVM, on loopback.
 */
public class DeviceRunner {

	/**
	 * Set after the device IDs and names of a test, so that tests that run at the same time in
	 * other JVMs on this machine do not see each other's devices as theirs.
	 */
	public static final String RUN = "-" + new java.util.Random().nextInt(1000000);

	private final AbstractDevice device;
	private final Thread thread;

	/**
	 * The device starts running on its own thread as soon as the runner is constructed.
	 */
	public DeviceRunner(final AbstractDevice device) {
		this.device = device;
		thread = new Thread(new Runnable() {
			public void run() {
				device.run();
			}
		});
		thread.start();
	}

	/**
	 * Stops the device and returns true if its run() returned.
	 */
	public boolean stop() throws InterruptedException {
		device.requestStop();
		// Waits up to ten seconds; false then means run() has not returned.
		thread.join(10000);
		return !thread.isAlive();
	}
}
