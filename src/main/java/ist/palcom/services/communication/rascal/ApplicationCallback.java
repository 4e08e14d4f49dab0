package ist.palcom.services.communication.rascal;

/**
 * Implemented by an application that wants to adapt its content when RASCAL asks it to; it is
 * registered with RascalMediaManagerService.addApplicationCallback.
 */
public interface ApplicationCallback {

	/**
	 * Called with each content event; subclasses such as VideoEvent carry the settings to adapt
	 * to.
	 */
	public void handleContentEvent(RascalContentEvent event);
}
