package ist.palcom.services.communication.rascal.core.userevent;

/**
 * The reload policies event, raised when the user
 * request to reload a ponder policy/ies file
 */
public class ReloadPoliciesUE extends UserEvent {
	
	/**
	 * This text is what the event shows wherever it is printed.
	 */
	@Override
    public String toString() { return "Request to reload a policy"; }  	
}
