/*
 * Ponder action holding a network interface name and a wakeup value, both fixed at construction
 * and exposed only through getters.
 */
package ist.palcom.services.communication.rascal.ponder.common.action;

import jade.util.leap.Serializable;

public class MMRestartAction implements PonderAction, Serializable {
	
	private String networtInterface;
	private int wakeup;
	
	public MMRestartAction(String networtInterface, int wakeup) {
		this.networtInterface = networtInterface; 
		this.wakeup = wakeup;
	}
	
	public String getNetwortInterface() {
		return this.networtInterface;
	}
	
	public int getWakeup() {
		return this.wakeup;
	}
}
