/*
 * Routes the Communication service's source-side vertical commands to handlers, matching each
 * command's name against the CommunicationHelper constants. The helper returned by
 * CommunicationService.getHelper builds a GenericCommand, adds parameters in a fixed order and
 * submits it, and each handler here reads them back by position after checking their count. Each
 * handler then casts the parameters and calls the matching method on the owning
 * CommunicationService. A name that matches no branch leaves the command unhandled.
 */
package ist.palcom.services.communication.rascal.comm;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.core.sensor.EventSink;

import jade.core.Sink;
import jade.core.VerticalCommand;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.util.Logger;

/**
 *
 * This class catches the commands in the Communication service
 * 
 *
 */
public class CommandSourceSink implements Sink {

	/**
	 * Service that every handler forwards to, set once by the constructor.
	 */
	CommunicationService myService;
	Logger myLogger = Logger.getMyLogger(getClass().getName());


	/**
	 * CommunicationService creates this sink in a field initializer, passing itself, and returns
	 * it from getCommandSink(false).
	 */
	protected CommandSourceSink(CommunicationService service){
		myService = service;
	}

	/**
	 * Dispatches a vertical command to its handler by name
	 */
	public void consume(VerticalCommand cmd) {

		// The names are compared by equals against the constants, so the chain picks at most one
		// handler per command.
		String name = cmd.getName();
		if (name.equals(CommunicationHelper.PUBLISH_DF_AGENT_DESC)) {
			handlePublishDFAgentDesc(cmd);
		}
		else if (name.equals(CommunicationHelper.UNPUBLISH_DF_AGENT_DESC)) {
			handleUnpublishDFAgentDesc(cmd);
		}
		else if (name.equals(CommunicationHelper.REGISTER_SENSOR)) {
			handleSubscribe(cmd);
		}
		else if (name.equals(CommunicationHelper.DEREGISTER_SENSOR)) {
			handleUnsubscribe(cmd);
		}
		else if (name.equals(CommunicationHelper.ADD_DEVICE)) {
			handleAddDevice(cmd);
		}
		else if (name.equals(CommunicationHelper.SEND_PALCOM_MESSAGE)) {
			handleSendMessage(cmd);
		}
		else if (name.equals(CommunicationHelper.SEND_BROADCAST)) {
			handleSendBroadcast(cmd);
		}
		else if (name.equals(CommunicationHelper.START_RECEIVING)) {
			handleStartReceiving(cmd);
		}
		else if (name.equals(CommunicationHelper.IS_DEVICE_REGISTERED)) {
			handleIsDeviceRegistered(cmd);
		}
	}

	private void handlePublishDFAgentDesc(VerticalCommand cmd) {
		// Retrieve the parameters	      
		Object[] params = cmd.getParams();

		// Retrieve the DF agent descriptor to publish
		DFAgentDescription dfDesc = null;
		// The loop does not stop at the first match, so a command carrying two DFAgentDescription
		// parameters makes two announceServices calls.
		for (int i=0; i<params.length; i++) {
			if (params[i] instanceof DFAgentDescription) {

				dfDesc = (DFAgentDescription)params[i];
					myService.announceServices(dfDesc);
			}
		}
	}

	private void handleUnpublishDFAgentDesc(VerticalCommand cmd) {
		// Retrieve the parameters	      
		Object[] params = cmd.getParams();

		// Retrieve the DF agent descriptor to unpublish
		DFAgentDescription dfDesc = null;
		for (int i=0; i<params.length; i++) {
			if (params[i] instanceof DFAgentDescription) {

				dfDesc = (DFAgentDescription)params[i];
				myService.announceServices(dfDesc);	
			}
		}
	}

	/**
	 * Subscribe sensor to the comm service
	 * @param cmd
	 */
	private void handleSubscribe(VerticalCommand cmd) {

		// Exactly one parameter is required, the EventSink added by the helper's registerSensor; a
		// cast failure throws ClassCastException out of consume.
		if(cmd.getParams().length == 1) {
			EventSink requester = (EventSink)cmd.getParams()[0];
			myService.registerSensor(requester);
		}
		else if (myLogger.isLoggable(Logger.WARNING)){
			myLogger.log(Logger.WARNING, "  not enough params supplied - Register sensor failed.");
			return;
		}
	}

	/**
	 * Unsubscribe sensor from the comm service
	 * @param cmd
	 */
	private void handleUnsubscribe(VerticalCommand cmd) {

		// Same one-parameter rule as subscribing: for example, two parameters take the warning
		// branch and the sensor stays registered.
		if(cmd.getParams().length == 1) {
			EventSink requester = (EventSink)cmd.getParams()[0];
			myService.deregisterSensor(requester);
		}
		else if (myLogger.isLoggable(Logger.WARNING)){
			myLogger.log(Logger.WARNING, "  Supplied "+ cmd.getParams().length+" params, but only 1 is required - Deregister sensor failed.");
			return;
		}
	}

	/**
	 * Adding a device to the registry
	 * @param cmd
	 */
	private void handleAddDevice(VerticalCommand cmd) {
		
		// Expects the single PRDDevice added by the helper's addDevice.
		if(cmd.getParams().length == 1) {
			PRDDevice device = (PRDDevice)cmd.getParams()[0];
			
		}
		else if (myLogger.isLoggable(Logger.WARNING)){
			myLogger.log(Logger.WARNING, "  Supplied "+ cmd.getParams().length+" params, but only 1 is required - Adde device failed.");
			return;
		}
	}

	/**
	 * Sending a message to a device
	 * @param cmd
	 */
	private void handleSendMessage(VerticalCommand cmd) {
		
		// Positions follow the order used by the helper's sendMessage: message at 0, device URN at
		// 1, technology name at 2.
		if(cmd.getParams().length == 3) {
			Message msg = (Message)cmd.getParams()[0];
			URN urn = (URN) cmd.getParams()[1];
			String technology = (String) cmd.getParams()[2];
			myService.sendMessage(msg, urn, technology);
		}
		else if (myLogger.isLoggable(Logger.WARNING)){
			myLogger.log(Logger.WARNING, "  Supplied "+cmd.getParams().length+" params, but only 3 are required - Send message failed.");
			return;
		}
	}

	/**
	 * Broadcasting a message over a technology
	 * @param cmd
	 */
	private void handleSendBroadcast(VerticalCommand cmd) {
		
		// The helper's sendBroadcast adds the message first and the technology second, so the
		// length is 2.
		if(cmd.getParams().length == 2) {
			Message msg = (Message)cmd.getParams()[0];
			String technology = (String) cmd.getParams()[1];
			myService.sendBroadcast(msg, technology);
		}
		else if (myLogger.isLoggable(Logger.WARNING)){
			myLogger.log(Logger.WARNING, "  Supplied "+cmd.getParams().length+" params, but only 2 are required - Send broadcast message failed.");
			return;
		}
	}

	private void handleStartReceiving(VerticalCommand cmd) {
		// Expects the single URL string added by the helper's startReceiving.
		if(cmd.getParams().length == 1) {
			String url = (String)cmd.getParams()[0];
			myService.startReceiving(url);
		} else if (myLogger.isLoggable(Logger.WARNING)){
			myLogger.log(Logger.WARNING, "  Supplied "+cmd.getParams().length+" params, but only 1 is required - StartReceiving failed.");
			return;
		}
	}

	/**
	 * Checking whether a device is registered
	 * @param cmd
	 */
	private void handleIsDeviceRegistered(VerticalCommand cmd) {

		// Positions follow the helper's isDeviceRegistered: device URN at 0, technology at 1.
		if(cmd.getParams().length == 2) {
			URN device = (URN)cmd.getParams()[0];
			String technology = (String) cmd.getParams()[1];
			myService.isDeviceRegistered(device, technology);
		}
		else if (myLogger.isLoggable(Logger.WARNING)){
			myLogger.log(Logger.WARNING, "  Supplied "+cmd.getParams().length+" params, but only 2 is required - IsDeviceRegistered failed.");
			return;
		}
	}

}
