package ist.palcom.simulated.device.factory;

/**
 * A device that a device factory cannot find, create or start.
 */
public class DeviceFactoryException extends Exception {

	/**
	 * Carries a message only; no cause is chained to it.
	 */
	public DeviceFactoryException(String message) {
		super(message);
	}
}
