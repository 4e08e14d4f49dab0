/*
 * Bridges RASCAL messaging between a JADE container and a UDP socket. boot opens the socket and
 * schedules a Listener thread. The Listener parses each incoming datagram as a RascalMessage and
 * posts it to every registered sensor, and sendToRascal does the same fan-out for messages
 * arriving by other routes. Agents reach the service through the helper from getHelper, which
 * wraps each call in a GenericCommand and submits it through the service's filters and sinks.
 * Outbound messages go to the attached media manager when one is set; otherwise they are
 * serialized and sent over the same socket to a local port.
 */
package ist.palcom.services.communication.rascal.mal;

import ist.palcom.base.networking.DatagramPacket;
import ist.palcom.base.networking.DatagramSocket;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.IOAvailableEvent;
import ist.palcom.palcomthreads.IOTimeoutEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.rascal.RascalMessage;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.ApplicationCallback;
import ist.palcom.services.communication.rascal.RascalContentEvent;
import ist.palcom.services.communication.rascal.RascalMediaManager;
import ist.palcom.services.communication.rascal.StartRascal;
import ist.palcom.services.communication.rascal.VideoEvent;
import ist.palcom.services.communication.rascal.core.sensor.EventSink;

import jade.core.Agent;
import jade.core.AgentContainer;
import jade.core.BaseService;
import jade.core.Filter;
import jade.core.GenericCommand;
import jade.core.Profile;
import jade.core.ProfileException;
import jade.core.Service;
import jade.core.ServiceException;
import jade.core.ServiceHelper;
import jade.core.Sink;
import jade.util.Logger;
import jade.util.leap.ArrayList;
import jade.util.leap.Iterator;
import jade.util.leap.List;

import java.io.IOException;
import java.util.Vector;

public class RascalMediaManagerService extends BaseService
{
  /**
   * Public and set from outside this class; while it is null, messages go out over the socket and
   * heartbeats and content callbacks are dropped.
   */
  public RascalMediaManager mediaManager;
  /**
   * Opened by boot and shared by the Listener thread for receiving and by messageReceived for
   * sending; stays null if boot never opened it.
   */
  private DatagramSocket clientSocket;

  /**
   * Vector's synchronized methods let callbacks be added while notifyApplicationCallbacks reads
   * the list by index.
   */
  private Vector<ApplicationCallback> callbackList = new Vector<ApplicationCallback>();
  
  /**
   * Iterated by the listener thread and by sendToRascal while registerSensor and deregisterSensor
   * modify it; all access synchronizes on the list itself.
   */
  private List sensorList = new ArrayList();
  private CommandSourceSink senderSink = new CommandSourceSink(this);
  private CommandTargetSink receiverSink = new CommandTargetSink();
  private CommandOutgoingFilter outFilter = new CommandOutgoingFilter();
  private CommandIncomingFilter inFilter = new CommandIncomingFilter();
  private SliceImpl localSlice = new SliceImpl();

  public void init( AgentContainer ac, Profile p ) throws ProfileException
  {
	  super.init(ac, p);
	  myLogger.log(Logger.FINE, "Successfully initialized RascalMediaManagerService.");
  }
  
  public void boot(Profile p) throws ServiceException {
	  super.boot(p);
	  // Published statically before the socket is opened, so the reference is set even when
	  // opening the socket fails.
	  RascalMediaManager.mediaManagerService = this; 
	  try {
		  // Port defaults to 3000 and both buffer sizes to 100000 when the profile omits them; a
		  // non-numeric value escapes as NumberFormatException rather than ServiceException.
		  int port = Integer.parseInt( p.getParameter("socket-port", "3000"));
		  clientSocket = new DatagramSocket(port);
	      clientSocket.setReceiveBufferSize(Integer.parseInt(p.getParameter("receiveBufferSize", "100000")));
	      clientSocket.setSendBufferSize(Integer.parseInt(p.getParameter("sendBufferSize", "100000")));
	         
	      // The listener is scheduled only after the socket exists, because its run method arms IO
	      // events on that socket straight away.
	      Listener listenerThread = new Listener();
	      StartRascal.getScheduler().scheduleThread(listenerThread);
		} catch (IOException e) {
			throw new ServiceException("An error occurs opening a socket", e);
		}
	  
  }

  public Class getHorizontalInterface()
  {
		try {
			// Looked up by name at runtime; if the class cannot be loaded the method returns null
			// instead of throwing.
			return Class.forName("jade.core.management.AgentManagementSlice");
		} catch (ClassNotFoundException cnfe) {
			return null;
		}
  }
  
  public Service.Slice getLocalSlice()
  {
	  return localSlice;
  }
  
  public Filter getCommandFilter(boolean direction)
  {
	  // true selects the outgoing filter and false the incoming one, matching JADE's
	  // Filter.OUTGOING and Filter.INCOMING values.
	  if(direction)
	  {
		  return outFilter;
	  }
	  else
	  {
		  return inFilter;
	  }
  }
  
  public Sink getCommandSink(boolean side)
  {
	  // false, JADE's Sink.COMMAND_SOURCE, returns the source sink built with this service; true
	  // returns the target sink.
	  if (!side)
		  return senderSink;
	  else
		  return receiverSink;
  }
  
  public String[] getOwnedCommands()
  {
	  return RascalMediaManagerHelper.OWNED_COMMANDS;
  }
  
  public ServiceHelper getHelper(Agent a)
  {
      // Each method builds a GenericCommand named for its operation, addressed to this service's
      // name, with the single argument as its only parameter. It then submits the command, so the
      // call passes through the filters and sinks above rather than invoking this service
      // directly.
      return new RascalMediaManagerHelper() {

          public void init(Agent agent) {
          }
 
          public void msgReceived(Message message) throws ServiceException 
          {
        	GenericCommand cmd = new GenericCommand( "Message-Received", "ist.palcom.services.communication.rascal.mal.RascalMediaManager",null );
        	cmd.addParam(message);
        	submit(cmd);
          }
          
          public void registerSensor(EventSink sensor) throws ServiceException
          {
        	GenericCommand cmd = new GenericCommand( "Register-Sensor", "ist.palcom.services.communication.rascal.mal.RascalMediaManager",null );
        	cmd.addParam(sensor);
        	submit(cmd);
          }
          
          public void deregisterSensor(EventSink sensor) throws ServiceException
          {
        	GenericCommand cmd = new GenericCommand( "Deregister-Sensor", "ist.palcom.services.communication.rascal.mal.RascalMediaManager",null );
        	cmd.addParam(sensor);
        	submit(cmd);
          }
          
          public void adaptVideo(VideoEvent event) throws ServiceException 
          {
    	          GenericCommand cmd = new GenericCommand( "Adapt-Video", "ist.palcom.services.communication.rascal.mal.RascalMediaManager",null );
    	          cmd.addParam(event);
    	          submit(cmd);
          }
          
          public void hbReceived(HeartBeatEvent event) throws ServiceException 
          {
        	  GenericCommand cmd = new GenericCommand( "HB-Received", "ist.palcom.services.communication.rascal.mal.RascalMediaManager",null );
        	  cmd.addParam(event);
              submit(cmd);
        	  
          }
      };
  }
   
  public String getName()
  {
	  // Matches the service name given in every command the helper submits.
	  return "ist.palcom.services.communication.rascal.mal.RascalMediaManager";
  }
  
  public void registerSensor(EventSink sink)
  {
	  synchronized (sensorList) {
		  this.sensorList.add(sink);
	  }
  }
  
  public void deregisterSensor(EventSink sink)
  {
	  synchronized (sensorList) {
		  this.sensorList.remove(sink);
	  }
  }
  
  public void messageReceived(Message message)
  {
	  // Every message is wrapped with a URN built from an empty string before it is distributed or
	  // sent.
	  RascalMessage rascalMsg = new RascalMessage( new URN(""), message);
	  
	  if (mediaManager!=null)
	  {
		  mediaManager.distributeMessage(rascalMsg);
	  }
	  else
	  {
          // The buffer is sized from getTotalLength so write can serialize the whole message
          // starting at offset 0.
          byte[] messageData = new byte [rascalMsg.getTotalLength()];
          rascalMsg.write( messageData, 0 );
		  // No media manager attached: forward the serialized message locally
		  String receiverHost = "localhost";
		  int receiverPort = 3001;
		  try 
		  {
			  DatagramPacket datagram = new DatagramPacket(messageData, receiverHost, receiverPort);
			  clientSocket.send(datagram);
		  } 
		  catch (IOException e) 
		  {
			  e.printStackTrace();
		  }
	  }
  }
  
  //The function which simply call mediaManager.distributeHeartBeat(event)
  public void hbReceived(HeartBeatEvent event) 
  {
	  // Heartbeats are dropped while no media manager is attached.
	  if(mediaManager!=null)
		  mediaManager.distributeHeartBeat(event);  
  }

  public void shutdown()
  {
	  // Null when boot never got as far as opening the socket.
	  if( clientSocket != null )
	  {
		  clientSocket.close();
	  }
	  
	  myLogger.log(Logger.INFO, "RascalMediaManagerService terminated!");
  }
  
  class Listener extends PalcomPriorityThread 
  {
	  public void run() 
	  {
		  // Passed to every enableIOEvent call in this loop, both after data arrives and after a
		  // timeout.
		  int timeout = 1000;

		  // Arms IO notification on the socket before the first waitEvent; each branch below
		  // re-arms it after handling its event.
		  enableIOEvent(clientSocket, timeout);
			  
			  for( ;; ) 
			  {
				  // Events of any other kind are ignored and the loop simply waits again.
				  Event event = waitEvent();
				  
				  if(event instanceof IOAvailableEvent)
				  {
					  try 
					  {
						  // Reads at most the configured receive buffer size, and parsing uses
						  // only the packet's actual length, starting from offset 0.
						  DatagramPacket receivePacket = clientSocket.receive(clientSocket.getReceiveBufferSize());
						  // Parse the incoming RASCAL message.
			              RascalMessage rascalMsg = RascalMessage.parse(receivePacket.getData(), 0, receivePacket.getLength());
			              
			              // Send message to sensor 
			              synchronized (sensorList) {
			              Iterator it = sensorList.iterator();
			              while(it.hasNext())
			              {
			            	  EventSink sensor = (EventSink) it.next();
			            	  // Each sensor gets its own event object; false marks the message as
			            	  // not broadcast, whereas sendToRascal lets its caller choose.
			            	  sensor.postEvent(new IngoingMessageEvent(rascalMsg.getMessage(), rascalMsg.getURN(), false));
			              }
			              }
			              
			              // Once the event has been received and consumed, the thread gives up the CPU and requests future IO notifications
		                  enableIOEvent(clientSocket, timeout);
		              } 
		              catch (Exception e) 
		              {
	                	  // After an exception, IO events are requested again so the loop keeps
	                	  // receiving notifications.
	                	  e.printStackTrace();
	                	  enableIOEvent(clientSocket, timeout);
		              } 
				  }
				  else if( event instanceof IOTimeoutEvent ) 
				  {
					  // On IO timeout, request additional timeout
					  enableIOEvent(clientSocket, timeout);
				  } 
			  }
	  }
  }
  
  // Method for handling wireless broadcast received messages.
  // Also works for wired messages received in another MM.
  public void sendToRascal(RascalMessage rascalMsg, boolean broadcast)
  {
	  // The list lock is held while posting, so registerSensor and deregisterSensor wait until
	  // every sensor has been notified.
	  synchronized (sensorList) {
		  Iterator it = sensorList.iterator();
		  while(it.hasNext())
		  {
			  EventSink sensor = (EventSink) it.next();
			  sensor.postEvent(new IngoingMessageEvent(rascalMsg.getMessage(), rascalMsg.getURN(), broadcast));
		  }
	  }
  }
  
  public void notifyApplicationCallbacks(RascalContentEvent event)
  {
	  // Callbacks run only while a media manager is attached; otherwise the event is dropped
	  // without any log entry.
	  if (mediaManager != null)
	  {
	  	myLogger.log(Logger.INFO, "Adapting the content!");
		  for (int i = 0; i < callbackList.size(); i++)
		  {
			  ApplicationCallback callback = callbackList.get(i);
			  callback.handleContentEvent(event);
		  }
	  }
  }
  
  // Add a callback
  public void addApplicationCallback(ApplicationCallback callback) 
  {
	  callbackList.add(callback);
  }
  
  
}
