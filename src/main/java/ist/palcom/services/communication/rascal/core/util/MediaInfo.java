package ist.palcom.services.communication.rascal.core.util;

import ist.palcom.resource.descriptor.URL;
import ist.palcom.services.communication.rascal.ponder.common.event.MMStatusEvent;

import jade.core.GenericCommand;
import jade.core.Service;
import jade.core.ServiceException;
import jade.util.Logger;

/**
 * This class represents the Media featured by Rascal.
 */
public class MediaInfo {

	private String className;

	private String protocol;

	private URL unicastAddress;

	private URL multicastAddress;

	/**
	 * Changed only through setUp, and only when a Ponder service is attached.
	 */
	private boolean up;

	private boolean preferred;

	private Service ponderService;

	Logger myLogger = Logger.getMyLogger(this.getClass().getName());

	/**
	 * Get the class name for this media
	 * 
	 * @return the classname
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Set the class name for this media
	 * 
	 * @param className
	 *            the class name
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Obtain the protocol being used by the media
	 * 
	 * @return the protocol name
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * Set the protocol being used by the media
	 * 
	 * @param protocol
	 *            the protocol name
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public URL getMulticastAddress() {
		return multicastAddress;
	}

	/**
	 * Set the multicast address associated to the media
	 * 
	 * @param multicastAddress
	 *            the multicast address
	 */
	public void setMulticastAddress(URL multicastAddress) {
		this.multicastAddress = multicastAddress;
	}

	/**
	 * Get the unicast address associated to the media
	 * 
	 * @return the unicast address
	 */
	public URL getUnicastAddress() {
		return unicastAddress;
	}

	/**
	 * Set the unicast address associated to the media
	 * 
	 * @param unicastAddress
	 *            the unicast address
	 */
	public void setUnicastAddress(URL unicastAddress) {
		this.unicastAddress = unicastAddress;
	}

	/**
	 * Check if the media is up
	 * 
	 * @return true if the media is up
	 */
	public boolean isUp() {
		return up;
	}

	/**
	 * Set the media status and notify the Ponder service
	 */
	public synchronized void setUp(boolean up) {

		// With no Ponder service, the status is not stored at all, so isUp keeps its old value.
		if (ponderService != null) {

			this.up = up;

			try {

				// The event carries the protocol name, so the protocol should be set before the
				// status changes.
				MMStatusEvent event = new MMStatusEvent(protocol, up);

				GenericCommand cmd = new GenericCommand(
						"v-ponder-event",
						"ist.palcom.services.communication.rascal.ponder.common.service.Ponder",
						null);
				cmd.addParam(event);

				// A submit failure is printed, but the new status stays stored locally.
				ponderService.submit(cmd);

			} catch (ServiceException e) {
				e.printStackTrace();
			}
		} else {
			myLogger.log(Logger.SEVERE, "Ponder Service not initialized!");
		}
	}

	/**
	 * Check if the media is preferred by the user
	 * 
	 * @return true if the media is preferred
	 */
	public boolean isPreferred() {
		return preferred;
	}

	/**
	 * Set the media as preferred by the user to be used for communication
	 * 
	 * @param preferred
	 *            whether the media is preferred
	 */
	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	/**
	 * Help method the attach the ponder service.
	 */
	public void setPonderService(Service ponderService) {
		// Must be called before setUp, or status changes are ignored.
		this.ponderService = ponderService;
	}
}
