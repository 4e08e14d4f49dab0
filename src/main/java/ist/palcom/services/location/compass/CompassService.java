package ist.palcom.services.location.compass;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.hgraph.Path;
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

/**
 * Publishes the readings of a Compass as the "Compass" out command from start() on, and takes
 * "Start" and "Stop".
 * The compass node is a child of the service node: a CompassListener on it calls the service's
 * CompassCallbackHandler back with each new "compass string", and a CompassInvokator sends it
 * cmd_start and cmd_stop.
 */
public class CompassService extends AbstractService {

	private Compass compass;
	private CompassInvokator invokator;
	private CommandThread commandThread;

	public CompassService(DeviceContext context, Compass compass) throws IOException {
		super(context, "Compass Service", true, false, (byte)49, "P1", false, "1", "A compass service",
				createServiceProxy("compassservice"),
				new LocalSID(context.getDeviceInfo().getDeviceID(), context.getNewLocalSIDString()));

		ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF13", new DeviceID("X:1"), "TF13",
				null, null, null, null);
		// The instance number comes from the context for this service ID, so instances on one
		// device get distinct numbers.
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID,
				context.getNewInstanceNumber(serviceID)));

		this.compass = compass;
		// The compass becomes a child node, which compassPath reaches as "." followed by the
		// compass's node name.
		addNodeChild(compass, null);
		// ".." from the compass node is this service's node, wherever the service is placed
		compass.getFuncFunc().addListener(new CompassListener(new Path(new String[] {".."})), null);
		// Receives the compass strings the listener sends up to this node and passes each one to
		// compassstring.
		getFuncFunc().addHandler(new CompassCallbackHandler(this), null);
		invokator = new CompassInvokator(this);
		getFuncFunc().addInvokator(invokator, null);

		commandThread = new CommandThread();
		// The thread is scheduled in the constructor, so Start and Stop are handled even before
		// start().
		context.getScheduler().scheduleThread(commandThread);
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	/**
	 * Starts the compass too, as GpsService starts its receiver; Stop and Start control it after.
	 */
	public void start() throws IOException {
		super.start();
		// Starting the service also starts the compass. A later Stop stops only the compass, not
		// the service.
		invokator.invokeStart(compassPath());
	}

	/**
	 * Called by CompassCallbackHandler with each new "h,p,r" reading.
	 */
	public void compassstring(String value) {
		// The "Compass" out command always exists, because createServiceProxy adds it.
		Command outCmd = (Command) getServiceProxy().findItem("Compass");
		// The bytes use the platform's default charset. The reading is also stored as the "Last
		// compass string" value before the command is invoked.
		outCmd.getParam("value").setData(value.getBytes());
		getValueFunc().setValue("Last compass string", value, getPath());
		outCmd.invoke();
	}

	private Path compassPath() {
		return new Path(new String[] {".", compass.getNodeName()});
	}

	private static ServiceProxy createServiceProxy(String id) {
		ServiceProxy sp = new ServiceProxy(id);

		Command out = new Command("Compass", "out");
		out.addParamAndInfo(new Param("value", "text/plain"));
		sp.addControlItemAndInfo(out);

		sp.addControlItemAndInfo(new Command("Start", "in"));
		sp.addControlItemAndInfo(new Command("Stop", "in"));
		return sp;
	}

	/**
	 * Handles "Start" and "Stop"; every other event is dropped.
	 */
	private class CommandThread extends PalcomPriorityThread {
		public void run() {
			// Runs for the life of the thread. Command IDs other than Start and Stop, and events
			// that are not commands, are ignored.
			while (true) {
				Event e = waitEvent();
				if (e instanceof CommandEvent) {
					String id = ((CommandEvent) e).getCommand().getID();
					if (id.equals("Start"))
						invokator.invokeStart(compassPath());
					else if (id.equals("Stop"))
						invokator.invokeStop(compassPath());
				}
			}
		}
	}
}
