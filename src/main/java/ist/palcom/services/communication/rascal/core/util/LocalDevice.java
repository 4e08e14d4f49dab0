package ist.palcom.services.communication.rascal.core.util;

import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDServiceList;

/**
 * The local device an agent serves: the agent's names, and the descriptor and services of the
 * device once it has appeared.
 */
public class LocalDevice {

	private String aidName;
	private String localName;
	/**
	 * Both are null until the device's discovery information has appeared.
	 */
	private PRDDevice info;
	private PRDServiceList services;

	public LocalDevice(String aidName, String localName) {
		this.aidName = aidName;
		this.localName = localName;
	}

	public PRDDevice getInfo() {
		return info;
	}

	public void setInfo(PRDDevice info) {
		this.info = info;
	}

	public PRDServiceList getServices() {
		return services;
	}

	public void setServices(PRDServiceList services) {
		this.services = services;
	}
}
