/*
 * Turns incoming temperature readings into alarm text. The service accepts a control command with
 * a TEMPERATURE parameter and answers through an outgoing alarmOut command with an alarmText
 * parameter. A worker thread registered at construction takes each command, parses the
 * temperature, picks the alarm text and invokes the outgoing command. start schedules the thread
 * and stop terminates it before the base class stops. The outgoing command object is looked up
 * from the service proxy on every reading and reused.
 */
package ist.palcom.services.incubator.control;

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

public class IncubatorController extends AbstractService {

	private CommandThread commandThread;
	
	public IncubatorController(DeviceContext context) throws IOException {
		super(context, "IncubatorControl", true, false, (byte)49, "P1", false, 
				"1", "Incubator controller", createServiceProxy(), 
				new LocalSID(context.getDeviceInfo().getDeviceID(),context.getNewLocalSIDString()));
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"),"TF27",new DeviceID("X:1"),"TF27",null,null,null,null);
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID,context.getNewInstanceNumber(serviceID)));
		commandThread = new CommandThread();
		getServiceProxy().addInCommandReceiver(commandThread);
		
	}

	@Override
	public void start() throws IOException {
		context.getScheduler().scheduleThread(commandThread);
		super.start();
	}

	@Override
	public void stop() throws IOException {
		commandThread.terminate();
		super.stop();
	}



	private class CommandThread extends PalcomPriorityThread {

		public CommandThread() {
		}

		@Override
		public void run() {
			while (true) {
				CommandEvent event = (CommandEvent) waitEvent();
				System.out.println(event.getCommand().getID());
				if ("control".equals(event.getCommand().getID())){
					
					String temperatureStr = new String(event.getCommand().getParam("TEMPERATURE").getData());
					
					System.out.println("The temperature is: "+temperatureStr);
					
					// Empty data counts as zero, which gives no alarm.
					if(temperatureStr == null || "".equals(temperatureStr))
						temperatureStr = "0";
					
					int temperature;
					try {
						temperature = Integer.parseInt(new String(temperatureStr));
					} catch (NumberFormatException e) {
						System.out.println("Ignoring invalid temperature: "+temperatureStr);
						continue;
					}
					
					// Below 40 the text stays empty, which the alarm window shows as its OK state.
					// At 40 or above, e.g. "41", the warning text is sent.
					String alarm = "";
					
					if(temperature >= 40){
						alarm = "The child is gone!";
					}
					Command alarmCommand = (Command) IncubatorController.this.getServiceProxy().findItem("alarmOut");
					
					// The payload is written into the reused command object just before invoke, so
					// each invoke carries the text for the latest reading.
					alarmCommand.getParam("alarmText").setData(alarm.getBytes());
					alarmCommand.invoke();
				}
			}
		}
	}

	static ServiceProxy createServiceProxy() {

		ServiceProxy sp = new ServiceProxy("controller");		

		Command controlCommand = new Command("control", "in");
		controlCommand.addParamAndInfo(new Param("TEMPERATURE", "text/plain", "".getBytes()));

		sp.addControlItemAndInfo(controlCommand);
		
		Command alarmCommand = new Command("alarmOut", "out");
		alarmCommand.addParamAndInfo(new Param("alarmText", "text/plain"));
		
		sp.addControlItemAndInfo(alarmCommand);

		return sp;
	}

}
