package ist.palcom.services.communication.rascal.core.util;

/**
 * Argument keys, behaviour names and timing shared across Rascal.
 */
public interface IConstants {

	// Arguments configuration parameters
	
	// Rascal inter-device socket port
	public final static String SOCKET_PORT = "socket-port";
	
	// Start the RMA
	public final static String START_RMA = "rma";
	
	// Default networks to access
	public final static String DEFAULT_NETWORKS = "default-networks";
	
	// Socket receive buffer
	public final static String RECEIVE_BUFFER_SIZE = "receiveBufferSize";
	
	// Socket send buffer
	public final static String SEND_BUFFER_SIZE = "sendBufferSize";
			
	// Behaviour names
	public final static String MEDIA_MANAGER_HANDLER = "Media-ManagerHandler";  
	/**
	 * Names given to behaviours through setBehaviourName; PonderSH receives its name as a
	 * constructor argument.
	 */
	public final static String COMMUNICATION_MONITOR = "CommunicationHandler";  
	public final static String PONDER_MONITOR = "PonderHandler";		
	public final static String SENDER_BEHAVIOUR = "SenderBehaviour";	
	public final static String ERROR_HANDLER = "ErrorHandler";	
	public final static String CLEANER_BEHAVIOUR = "CleanerBehaviour";
	
	// URL matching
	public final static String UDP_URL_PREFIX = "datagram";
	public final static String BLUETOOTH_URL_PREFIX = "bluetooth";
	
	// timeout between each network monitor refresh (in msec)
	public final static long REFRESH_TIME = 20000;	
	
}
