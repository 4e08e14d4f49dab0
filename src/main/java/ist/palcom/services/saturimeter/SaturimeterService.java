/*
 * Registers a service that reads the serial line once per second and publishes the parsed SPO2 and
 * heartrate text as two out commands. It also answers an INDELAYREQUEST in command with a DELAY
 * out command carrying a fixed value. All work runs on LoopThread, which creates the SerialLine
 * when it starts, enables periodic events, and then handles either a tick or a command event on
 * each pass of its loop.
 */
package ist.palcom.services.saturimeter;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/*
 * Service publishing SPO2 and heartrate values read from the serial line.
 */
public class SaturimeterService extends AbstractService {
	/**
	 * Registered as the in-command receiver in the constructor and scheduled in start.
	 */
	private LoopThread loopThread;

	// PARTICIPATED COMMANDS

	// out
	private static final String SPO2 = "SPO2";
	/**
	 * Its rate parameter is what the assembly script's HEARTRATE handler forwards to the display.
	 */
	private static final String HEARTRATE = "HEARTRATE";

	// in, and its out reply
	private static final String INDELAYREQUEST = "INDELAYREQUEST";
	private static final String DELAY = "DELAY";

	// outgoing values
	// Delay value sent on request
	private static final String aDelay = "20ms";

	/**
	 * Created in LoopThread.run rather than in the constructor, and closed in stop.
	 */
	SerialLine serialLine;

	public SaturimeterService(DeviceContext context) throws IOException {
		super(context, "SaturimeterService", true, false, (byte) 49,
				"P1", false, "1",
				"A saturimeter service", createServiceProxy(), new LocalSID(context
						.getDeviceInfo().getDeviceID(), context
						.getNewLocalSIDString()));
		// Fixed service identity built the same way as in HeartrateInspectionService, but with its
		// own version string.
		ServiceID serviceID = new ServiceID(new DeviceID("X:" + 1), "TF15",
				new DeviceID("X:" + 1), "TF15", null, null, null, null);

		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo()
				.getDeviceID(), serviceID, context
				.getNewInstanceNumber(serviceID)));

		loopThread = new LoopThread();
		getServiceProxy().addInCommandReceiver(loopThread);

	}

	// create service info
	static ServiceProxy createServiceProxy() {

		ServiceProxy sp = new ServiceProxy("SaturimeterService");

		// ============== Control Items ==============

		// ============ in commands ===================
		// o Incoming command requesting the delay value
		Command inCommand = new Command(INDELAYREQUEST, "in");
		// The delay request carries no parameters.
		sp.addControlItemAndInfo(inCommand);

		// o Outgoing command carrying the SPO2 value
		Command outCommand = new Command(SPO2, "out");

		// o Single output param value
		Param outValueParam = new Param("value", "text/plain");

		// o       Add value parameter
		outCommand.addParamAndInfo(outValueParam);

		sp.addControlItemAndInfo(outCommand);

		outCommand = new Command(HEARTRATE, "out");
		outValueParam = new Param("rate", "text/plain");

		outCommand.addParamAndInfo(outValueParam);

		sp.addControlItemAndInfo(outCommand);

		// DELAY is invoked only as the reply to INDELAYREQUEST.
		outCommand = new Command(DELAY, "out");
		outValueParam = new Param("value", "text/plain");
		// o       Add value parameter
		outCommand.addParamAndInfo(outValueParam);
		// o Command DELAY sends value(aDelay [20ms]) to subscribing services
		sp.addControlItemAndInfo(outCommand);

		return sp;
	}

	public void start() throws IOException {

		context.getScheduler().scheduleThread(loopThread);
		super.start();
	}

	public void stop() throws IOException {
		loopThread.terminate();
		// serialLine is null until LoopThread.run has begun, so this call throws
		// NullPointerException if stop comes first.
		serialLine.closePort();
		super.stop();
	}

	private class LoopThread extends PalcomPriorityThread {
		/**
		 * Shared by both packets. If a getter throws NullPointerException, the value from the
		 * previous send is published again.
		 */
		private String aValue = "";

		public LoopThread() {
		}

		public void run() {
			serialLine = new SerialLine();

			// Requests a PeriodicEvent every 1000 ms; each tick reads one line from the serial
			// port.
			enablePeriodicEvents(1000L);

			for (;;) {
				Event event = waitEvent();
				if (event instanceof PeriodicEvent) {
					// READING FROM SERIAL PORT
					// FIRST PACKET
					if (!serialLine.readCommand()) {
						System.out
								.println("Can not read serial port value, skipping this reading!");
						// A failed read skips this tick entirely, so neither SPO2 nor HEARTRATE is
						// published.
						continue;
					}
					try {
						// The getters return the last parsed fields. These stay empty strings
						// until a line containing the marker is parsed, and keep their older value
						// when a later line lacks it.
						aValue = serialLine.getSPO2();
					} catch (NullPointerException npe) {
					}
					Command outCommand = (Command) getServiceProxy().findItem(
							SPO2);
					Param outParam = outCommand.getParam("value");
					outParam.setData(aValue.getBytes());
					outCommand.invoke();
					System.out.println("Now output value " + SPO2 + " : "
							+ aValue);
					// SECOND PACKET
					try {
						aValue = serialLine.getHeartrate();
					} catch (NullPointerException npe) {
					}
					outCommand = (Command) getServiceProxy().findItem(HEARTRATE);
					outParam = outCommand.getParam("rate");
					outParam.setData(aValue.getBytes());
					outCommand.invoke();
					System.out.println("Now output value " + HEARTRATE + " : "
							+ aValue);
					// TIMESTAMP
					try {
						System.out.println("TIMESTAMP:"
								+ serialLine.getTimestamp() + "\n");
					} catch (NullPointerException npe) {
					}
				} else {
					// Any non-periodic event is treated as a command event; commands other than
					// INDELAYREQUEST are ignored.
					CommandEvent ce = (CommandEvent) event;
					if (INDELAYREQUEST.equals(ce.getCommand().getID())) {
						// RESPONSE TO REQUEST FOR DELAY
						Command outCommand = (Command) getServiceProxy()
								.findItem(DELAY);
						Param outParam = outCommand.getParam("value");
						outParam.setData(aDelay.getBytes());
						// Replies with the fixed text 20ms, whatever the request holds.
						outCommand.invoke();
						System.out.println("Now new value " + DELAY + " : "
								+ aDelay);
					}
				}
			}
		}
	}
}
