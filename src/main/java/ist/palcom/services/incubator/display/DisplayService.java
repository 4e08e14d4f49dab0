/*
 * Accepts a Show command carrying a text value and republishes it on the device's DeviceIO as a
 * ValueEvent for local listeners such as the display GUI. The constructor describes the command,
 * assigns an instance ID and registers a worker thread as the receiver of incoming commands. start
 * schedules that thread before the base service starts, and stop terminates it before the base
 * service stops. The context needs a DeviceIO, which DisplayDevice sets when it builds its
 * context.
 */
package ist.palcom.services.incubator.display;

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

public class DisplayService extends AbstractService {

	private CommandThread commandThread;

	public DisplayService(DeviceContext context) throws IOException {
		super(context, "DisplayService", true, false, (byte)49, "P1", false,
				"1", "A display service", createServiceProxy(), 
				new LocalSID(context.getDeviceInfo().getDeviceID(),context.getNewLocalSIDString()));
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"),"TF25",new DeviceID("X:1"),"TF25",null,null,null,null);
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID,context.getNewInstanceNumber(serviceID)));
		commandThread = new CommandThread();
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	static ServiceProxy createServiceProxy() {

		ServiceProxy sp = new ServiceProxy("DisplayService");		

		// Add an In-command
		Command inCommand = new Command("Show", "in");
		Param inValueParam = new Param("value", "text/plain");
		inCommand.addParamAndInfo(inValueParam);
		sp.addControlItemAndInfo(inCommand);

		return sp;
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
				// The cast assumes only command events are delivered to this receiver.
				CommandEvent event = (CommandEvent) waitEvent();
				if ("Show".equals(event.getCommand().getID())){
				
					Command inCommand = event.getCommand();
					Param inParam = inCommand.getParam("value");
					// The bytes are decoded with the platform default charset and passed on
					// unparsed, so the listener does the splitting into digits.
					byte[] value = inParam.getData();
					
					DisplayService.this.context.getDeviceIO().putOutEvent(new ValueEvent(new String(value)));
				}
			}
		}
	}


}
