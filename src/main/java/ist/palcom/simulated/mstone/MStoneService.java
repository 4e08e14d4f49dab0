/*
 * A device service with one incoming command, "click", whose events a CommandThread takes one by
 * one and forwards to the MStone's click. The constructor registers the thread as receiver of
 * incoming commands, start schedules it, and stop terminates it before stopping the base service.
 */
package ist.palcom.simulated.mstone;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class MStoneService extends AbstractService {

	private MStone	                            mstone;

	private CommandThread       commandThread;

	public MStoneService(MStone mstone, String serviceName)
			throws IOException {
		super(mstone.getDeviceContext(), serviceName, true, false, (byte) '1',
				"P1", false, "1", "MStone service", createServiceProxy(serviceName),
				new LocalSID(mstone.getDeviceInfo().getDeviceID(), mstone
						.getDeviceContext().getNewLocalSIDString()));
		// Built from constants, so every MStoneService uses the same ServiceID; the instance
		// number comes from the context.
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF41",
				new DeviceID("X:1"), "TF41", null, null, null, null);

		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo()
				.getDeviceID(), serviceID, context
				.getNewInstanceNumber(serviceID)));
		
		this.mstone = mstone;
		this.commandThread = new CommandThread();
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	public void start() throws IOException {
		super.start();
		context.getScheduler().scheduleThread(commandThread);
	}

	public void stop() throws IOException {
		commandThread.terminate();
		super.stop();
	}

	private static ServiceProxy createServiceProxy(String controlName) {
		ServiceProxy sp = new ServiceProxy(controlName);
		// The command has no parameters; only its ID is read on arrival.
		Command commandClick = new Command("click", "in");
		sp.addControlItemAndInfo(commandClick);
		return sp;
	}

	private class CommandThread extends PalcomPriorityThread {
		public CommandThread() {
		}

		public void run() {
			while (true) {
				// Takes the next event from the thread's queue; the loop never returns by itself
				// and ignores any command other than "click".
				CommandEvent event = (CommandEvent) waitEvent();
				String commandString = event.getCommand().getID();
				if(commandString.equals("click")) {
					mstone.click();
				}
			}
		}
	}
}
