/*
 * Exposes an incubator alarm as a service with one incoming command, alarmIn, whose MESSAGE
 * parameter carries text, and passes each received message to an AlarmWindow. The constructor
 * builds the command description, assigns an instance ID and registers a worker thread as the
 * receiver of incoming commands. start schedules that thread and stop terminates it, each before
 * the base class does its own work. The window is handed in by the caller, and the thread only
 * calls its alert method.
 */
package ist.palcom.services.incubator.alarm;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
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

public class AlarmService extends AbstractService{

	private LoopThread loopThread;
	private AlarmWindow window;
		
	public AlarmService(DeviceContext context, AlarmWindow window) throws IOException {
		super(context, "IncubatorAlarmService", true, false, (byte)49, "P1", false, 
				"1", "Incubator alarm service", createServiceProxy(), 
				new LocalSID(context.getDeviceInfo().getDeviceID(),context.getNewLocalSIDString()));
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"),"TF26",new DeviceID("X:1"),"TF26",null,null,null,null);
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID,context.getNewInstanceNumber(serviceID)));
		this.window = window;
		loopThread = new LoopThread();
		getServiceProxy().addInCommandReceiver(loopThread);
	}
	
	static ServiceProxy createServiceProxy() {
	
		ServiceProxy sp = new ServiceProxy("alarmservice");		
		
		Command controlCommand = new Command("alarmIn", "in");
		controlCommand.addParamAndInfo(new Param("MESSAGE", "text/plain", "".getBytes()));
		
		sp.addControlItemAndInfo(controlCommand);
		
		return sp;
	}

	
	
	@Override
	public void start() throws IOException {
		// The worker thread is scheduled before the base service starts.
		context.getScheduler().scheduleThread(loopThread);
		super.start();
	}

	@Override
	public void stop() throws IOException {
		loopThread.terminate();
		super.stop();
	}



	private class LoopThread extends PalcomPriorityThread {

		public LoopThread() {
		}

		@Override
		public void run() {
			while (true) {
				// The cast assumes only command events reach this receiver.
				CommandEvent event = (CommandEvent) waitEvent();
				if ("alarmIn".equals(event.getCommand().getID())) {
					byte[] message = event.getCommand().getParam("MESSAGE").getData();
					// The bytes are decoded with the platform default charset, and an empty
					// message makes the window show its OK state.
					AlarmService.this.window.alert(new String(message));  
				}
					
			}
		}
	}
}
