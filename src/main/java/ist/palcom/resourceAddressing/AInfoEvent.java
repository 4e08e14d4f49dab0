package ist.palcom.resourceAddressing;

import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.Info;

/**
 * An event that carries an information object.
 */
public class AInfoEvent extends Event {

	private Info info;
	/**
	 * Only stored and reported back through infoShouldBeKept(); this class itself never acts on
	 * it.
	 */
	private boolean keep;

	/**
	 * @param resInfo the info object
	 * @param keepInfo true if the info object should be kept
	 */
	public AInfoEvent(Info resInfo, boolean keepInfo) {
		super();
		info = resInfo;
		keep = keepInfo;
	}

	/**
	 * @return the info object
	 */
	public Info getInfo() {
		return info;
	}

	/**
	 * @return true if the info object should be kept
	 */
	public boolean infoShouldBeKept() {
		return keep;
	}

}
