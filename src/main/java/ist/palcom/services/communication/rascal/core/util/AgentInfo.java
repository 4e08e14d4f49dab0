package ist.palcom.services.communication.rascal.core.util;

/**
 * An agent of the RASCAL configuration: its id (local name) and the class it is created from.
 */
public class AgentInfo {

	/**
	 * Both are null until set. StartRascal passes them to createNewAgent as the local name and the
	 * class name.
	 */
	private String id;
	private String className;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
