/*
 * Ponder action carrying a single URL string, set at construction and returned by getUrl.
 */
package ist.palcom.services.communication.rascal.ponder.common.action;

import jade.util.leap.Serializable;

public class SetBearerAction implements PonderAction, Serializable{

	private String url;
	
	public SetBearerAction(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
	
}
