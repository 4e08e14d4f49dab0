/*
 * Pairs a service descriptor with a network-types string; both are set once by the constructor and
 * only read back through the getters.
 */
package ist.palcom.services.communication.rascal.gui.model;

import ist.palcom.resource.descriptor.PRDService;

public class AccessibleService {

	private PRDService info;
	private String networkTypes;
	
	public AccessibleService(PRDService info, String networkTypes){
		this.info = info;
		this.networkTypes = networkTypes;
	}
	
	public String getNetworkTypes(){
		return networkTypes;
	}
	
	public PRDService getInfo(){
		return info;
	}
	
}
