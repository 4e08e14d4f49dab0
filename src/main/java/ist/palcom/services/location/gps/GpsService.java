/*
 * Publishes NMEA-0183 sentences from a Gps source as a service with one outgoing command and Start
 * and Stop incoming commands. The constructor builds the proxy, schedules a command thread plus
 * the source's own thread, registers itself as callback and starts the receiver at once. The
 * source thread calls localnmea0183sentence for each sentence, which fills and invokes the
 * outgoing command and records the sentence in the context model. GpsCommThread turns incoming
 * commands into startgpsreceiver and stopgpsreceiver, which also keep the Status value current.
 */
package ist.palcom.services.location.gps;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class GpsService extends AbstractService {

	private Gps gps;
	
	private GpsCommThread commThread;
	
	private long lastMessageTime = 0;
	private String lastNMEAString = "";
	private String lastNMEAStringSent = "";
	
	public GpsService(DeviceContext context, Gps gps, String name) throws IOException {
		// createServiceProxy is static because the proxy is needed as a super argument, before any
		// instance method may run.
		super(context, "Gps Service: " + name, true, false, (byte)49, "P1", false, "1", "A GPS service", createServiceProxy(name) , new LocalSID(context.getDeviceInfo().getDeviceID(), context.getNewLocalSIDString()));
		
		ServiceID serviceID=new ServiceID(new DeviceID("X:1"),"TF11",new DeviceID("X:1"),"TF11",null,null, null, null);
        
        //Create/set new ServiceInstanceID
        this.setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(),serviceID, context.getNewInstanceNumber(serviceID)));
		
            
		// Registering the thread as in-command receiver is what routes Start and Stop requests to
		// it.
		commThread = new GpsCommThread();
		context.getScheduler().scheduleThread(commThread);
		getServiceProxy().addInCommandReceiver(commThread);
		
		// The callback is set before the source thread is scheduled and started, so its first
		// event already has a receiver.
		this.gps = gps;
		gps.setCallback(this);
		
		context.getScheduler().scheduleThread(gps.getThread());
		
		// Status is written as Stopped and then immediately set to Running by startgpsreceiver.
		setHGraphStatus(false);
		
		startgpsreceiver();
	}

	/**
	 * Called on the source's thread once per sentence. The command and parameter IDs looked up
	 * here must match those declared in createServiceProxy exactly.
	 */
	public void localnmea0183sentence (String sentence) {
		System.out.println("Got Sentence: " + sentence);
		lastNMEAString = sentence;
		lastNMEAStringSent = sentence;
		
		Command outCmd = (Command) getServiceProxy().findItem("NMEA-0183 Sentence");
		Param nmeaString = outCmd.getParam("NMEA-0183-string");
		nmeaString.setData(sentence.getBytes());
		Param senderURN = outCmd.getParam("SenderURN");
		senderURN.setData(getServiceProxy().getLocalSID().toString().getBytes());
		
		outCmd.invoke();
								
		// updates the GPS node in context model
		getValueFunc().setValue("Last NMEA sentence", sentence, getPath());

	}
	
	
	public void startgpsreceiver() {
		gps.doStart();
		setHGraphStatus(true);
	}


	public void stopgpsreceiver() {
		// Status turns Stopped before the source stops, mirroring startgpsreceiver, which marks
		// Running only after doStart.
		setHGraphStatus(false);
		gps.doStop();
	}


	private void setHGraphStatus(boolean running) {
		String node = "Status";
		
		if (running)
			getValueFunc().setValue(node, "Running", getPath());
			else
			getValueFunc().setValue(node, "Stopped", getPath());
	}


	private static ServiceProxy createServiceProxy(String id) {
			ServiceProxy sp = new ServiceProxy(id);
			
			Command nmeaSentence = new Command("NMEA-0183 Sentence", "out");
			nmeaSentence.addParamAndInfo(new Param("NMEA-0183-string", "text/plain"));
			nmeaSentence.addParamAndInfo(new Param("SenderURN", "text/plain"));
			sp.addControlItemAndInfo(nmeaSentence);

			Command start = new Command("Start GPS Receiver", "in");
			sp.addControlItemAndInfo(start);
			
			Command stop = new Command("Stop GPS Receiver", "in");
			sp.addControlItemAndInfo(stop);
			
            
            return sp;
	}

	public class GpsCommThread extends PalcomPriorityThread {

		@Override
		public void run() {
			
			while(true) {
				
				Event nextEvent = waitEvent();

				if(nextEvent instanceof CommandEvent){
					CommandEvent event=(CommandEvent)nextEvent;
				
					// These IDs must match the in-commands declared in createServiceProxy; other
					// events and commands are ignored. Start and stop run on this thread, not on
					// the source's thread.
					if( "Start GPS Receiver".equals( event.getCommand().getID() ) ){
						startgpsreceiver();
					}
					else if( "Stop GPS Receiver".equals( event.getCommand().getID() ) ){
						stopgpsreceiver();
					}					
				}							
				
			}
		}
	}
	
}
