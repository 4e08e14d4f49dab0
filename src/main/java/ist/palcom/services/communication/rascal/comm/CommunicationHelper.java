package ist.palcom.services.communication.rascal.comm;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.core.sensor.EventSink;

import jade.core.ServiceException;
import jade.core.ServiceHelper;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.util.leap.List;

/**
 * Agent-side entry point; each method wraps its arguments into a vertical command that
 * CommandSourceSink unpacks by position.
 */
public interface CommunicationHelper extends ServiceHelper {

	/**
   	 * Name of this service
   	 **/
	public final String NAME = "ist.palcom.services.communication.rascal.comm.Communication";
	
	/**
	 * The name of the command, that when issued on a vertical interface, will
	 * cause the service to publish the services provided by a container.
	 **/
	public static final String PUBLISH_DF_AGENT_DESC = "Publish-DF-Agent-Descr";
	
	/**
	 * The name of the command, that when issued on a vertical interface, will
	 * cause the service to unpublish the services provided by a container.
	 **/
	public static final String UNPUBLISH_DF_AGENT_DESC = "Unpublish-DF-Agent-Descr";

	
	/**
	 * Command used by the handler to register the sensor 
	 */
	public static final String REGISTER_SENSOR = "Register-Sensor";
	
	/**
	 * Command used by the handler to deregister the sensor 
	 */
	public static final String DEREGISTER_SENSOR = "Deregister-Sensor";

	/**
	 * The name of the command, that when issued on a vertical interface, will
	 * cause the CommunicationService to add a new device.
	 **/
	public static final String ADD_DEVICE = "Add-Device";
	
	/**
	 * The name of the command, that when issued on a vertical interface, will
	 * cause the CommunicationService to remove a device.
	 **/
	public static final String REMOVE_DEVICE = "Remove-Device";
	
	/**
	 * Command to send a message to  a device
	 **/	
	public static final String SEND_PALCOM_MESSAGE = "Send-Palcom-Message";
	
	/**
	 * Command to broadcast a message
	 **/	
	public static final String SEND_BROADCAST = "Send-Broadcast";
	
	/**
	 * Start receiving messages
	 **/	
	public static final String START_RECEIVING = "Start-Receiving";
	
	/**
	 * Check if the device is registered
	 **/	
	public static final String IS_DEVICE_REGISTERED = "Is-Device-Registered";
	
	/**
	 * The list of commands that the Communication service explicitely
	 * puts in its outgoingVerticalFilter. 
	 **/
	public static final String[] OWNED_COMMANDS = {PUBLISH_DF_AGENT_DESC, UNPUBLISH_DF_AGENT_DESC,
		  REGISTER_SENSOR, DEREGISTER_SENSOR, ADD_DEVICE, REMOVE_DEVICE, SEND_PALCOM_MESSAGE,
		  SEND_BROADCAST, START_RECEIVING, IS_DEVICE_REGISTERED};
	
	
	/**
	 * The descriptor becomes the only parameter of PUBLISH_DF_AGENT_DESC.
	 */
	public void publish(DFAgentDescription dfd) throws ServiceException;

	public void unpublish(DFAgentDescription dfd) throws ServiceException;

	/**
	 * The sink expects exactly one parameter, the sensor itself.
	 */
	public void registerSensor(EventSink requester) throws ServiceException;
	
	public void deregisterSensor(EventSink requester) throws ServiceException;
	
	public void addDevice(PRDDevice device) throws ServiceException;
	
	public void removeDevice() throws ServiceException;
	
	/**
	 * Arguments are added in this order and read back by index, so reordering breaks the sink.
	 */
	public void sendMessage(Message msg, URN device, String technology) throws ServiceException;
	
	public void sendBroadcast(Message msg, String technology) throws ServiceException;
	
	/**
	 * Get a list of the MediaInfo objects associated with this platform
	 * @return
	 */
	public List getMedia();

	public void startReceiving(String url) throws ServiceException;
	
	public void isDeviceRegistered(URN device, String technology) throws ServiceException;

}
