package ist.palcom.services.communication.rascal.gui;

import ist.palcom.services.communication.rascal.core.userevent.ReloadPoliciesUE;

import jade.util.Logger;

/**
 * This class is responsible for handling interface actions.<br><br>
 * Functionality -
 *  <li>Reload policies</li>
 *
 */
public class RascalActionHandler {
	/**
	 * Command string matched in handleRascalAction; events carrying any other command are only
	 * logged.
	 */
	public final static String ACTION_RELOADPOLICIES = "reload-policies";
    private Logger myLogger = Logger.getMyLogger(getClass().getName());
        
    // GUI UEHandler for handling UserEvent
    private GuiUEHandler ueHandler;
    
    /**
     * Handler's constructor.
     */
    RascalActionHandler(GuiUEHandler ueHandler) {
    	this.ueHandler = ueHandler;    	
    }    
	
    /**
     * Handles actions done by the user in the interface
     * @param rae action to be handled, associated with an actionCommand
     */
    public void handleRascalAction(RascalServiceActionEvent rae){
    	//If command is reload-policies
    	if (rae.getCommand().equals(ACTION_RELOADPOLICIES)) {
    		//Hands a ReloadPoliciesUE to the UE handler
    		requestSetServiceShared();
    	} else {
    		myLogger.log (Logger.SEVERE, "No actionCommand associated to the action ["+rae.getCommand()+"].");
    	}       
    }
    
    /**
     * Passes a ReloadPoliciesUE to the UE handler on a worker thread
     *
     */
    private void requestSetServiceShared() {
    	
    	// The user event is handled off the event dispatch thread so the reload does not block the
    	// GUI.
    	SwingWorker worker = new SwingWorker() {
            public Object construct() {
        		ueHandler.handleUE(new ReloadPoliciesUE());
                return null;
            }
        };
        worker.start();
    }
}
