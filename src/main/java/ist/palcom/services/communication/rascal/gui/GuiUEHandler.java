package ist.palcom.services.communication.rascal.gui;

import ist.palcom.services.communication.rascal.core.userevent.UserEvent;

/**
 * <p>
 * Trigger User Events (UEs) based on GUI actions.
 * </p>
 * 
 */

public interface GuiUEHandler {

	/**
	 * Help method to populate a UE
	 * 
	 * @param ue
	 *            The UE to handle
	 */
	public void handleUE(UserEvent ue);
}
