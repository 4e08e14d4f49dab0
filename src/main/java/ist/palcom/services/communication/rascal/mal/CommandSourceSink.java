/*
 * Takes the media manager's vertical commands and matches each command name against the helper's
 * constants. Each handler pulls its arguments from the command's parameter array and calls the
 * matching method on the RascalMediaManagerService given at construction. Names that match none of
 * the five constants are ignored. The message and sensor handlers scan the parameters by type,
 * while the heartbeat and content handlers read the first parameter directly.
 */
package ist.palcom.services.communication.rascal.mal;

import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.services.communication.rascal.RascalContentEvent;
import ist.palcom.services.communication.rascal.core.sensor.EventSink;

import jade.core.Sink;
import jade.core.VerticalCommand;
import jade.util.Logger;

/**
 * A <code>Sink</code> to plug in all business logic that has to be
 * executed when a command is passed up to the Service. 
 *    
 */

public class CommandSourceSink implements Sink {

  /**
   * Every handled command is passed on to this service, which is set in the constructor.
   */
  RascalMediaManagerService myService;
  Logger myLogger = Logger.getMyLogger(this.getClass().getName());
  
  protected CommandSourceSink(RascalMediaManagerService service) {
	  myService = service;
	  myLogger = Logger.getMyLogger(this.getClass().getName());
  }
  
  public void consume(VerticalCommand cmd) {
	  String name = cmd.getName();
	  
	  if(name.equals(RascalMediaManagerHelper.MESSAGE_RECEIVED)) {
		  handleMessageReceived(cmd);  	 		
	  } else if (name.equals(RascalMediaManagerHelper.REGISTER_SENSOR)) {
		  handleRegisterSensor(cmd);
	  } else if (name.equals(RascalMediaManagerHelper.DEREGISTER_SENSOR)) {
		  handleDeregisterSensor(cmd);
	  } else if (name.equals(RascalMediaManagerHelper.ADAPT_VIDEO)) {
		  // The adapt-video command is passed on as a content event to the service's application
		  // callbacks.
		  handleContentEvent(cmd);
	  } else if (name.equals(RascalMediaManagerHelper.HB_RECEIVED)) {
		  handleHBReceived(cmd);
	  }
  }
  
  private void handleMessageReceived(VerticalCommand cmd) {
	  Object[] params = cmd.getParams();
	  Message message = null;
	  // Every Message among the parameters is forwarded with its own call, so a command carrying
	  // two messages triggers two messageReceived calls; other parameters are skipped.
	  for (int i = 0 ; i < params.length ; i++)
		  if (params[i] instanceof Message) {
			  message = (Message)params[i];
			  myService.messageReceived(message);
		  }
  }
  
  private void handleHBReceived(VerticalCommand cmd) {
	  Object[] params = cmd.getParams();
	  // Expects the heartbeat event as the first parameter. Another type there throws
	  // ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
	  HeartBeatEvent event = (HeartBeatEvent)params[0];
	  
	  myService.hbReceived(event);
  }
  
  private void handleRegisterSensor(VerticalCommand cmd) {
	  Object[] params = cmd.getParams();
	  EventSink sensor = null;
	  // If several parameters are EventSinks, the last one wins; if none is, no registration
	  // happens.
	  for (int i = 0 ; i < params.length ; i++)
		  if (params[i] instanceof EventSink) {
			  sensor = (EventSink)params[i];
		  }
	  
	  if (sensor != null)
		  myService.registerSensor(sensor);		  
  }

  private void handleDeregisterSensor(VerticalCommand cmd) {
	  Object[] params = cmd.getParams();
	  EventSink sensor = null;
	  
	  // Same scan as registration: the last EventSink wins, and nothing is deregistered when none
	  // is present.
	  for (int i = 0 ; i < params.length ; i++)
		  if (params[i] instanceof EventSink) {
			  sensor = (EventSink)params[i];
		  }
	  
	  if (sensor != null)
		  myService.deregisterSensor(sensor);		  
  }
  private void handleContentEvent(VerticalCommand cmd) {
	  Object[] params = cmd.getParams();
	  RascalContentEvent event = null;
	  
	  // Exactly one parameter is required; any other count is logged as severe and the command is
	  // dropped.
	  if (params.length != 1) {
		  myLogger.log(Logger.SEVERE, "Wrong parameters numbers when trying to adapt the video content!");
		  return;
	  }
	  
	  // The single parameter must be a RascalContentEvent, or the cast throws ClassCastException.
	  event = (RascalContentEvent)params[0];
	  
	  myService.notifyApplicationCallbacks(event);
	  
  }

}
