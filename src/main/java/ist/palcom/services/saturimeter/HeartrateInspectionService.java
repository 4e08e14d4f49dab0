/*
 * Registers a service that takes two heartrate readings as incoming commands and raises alarms as
 * outgoing commands. Heartrate1 and Heartrate2 events are delivered to LoopThread, which parses
 * the rate text into the matching last-value field and calls inspectValues after every event.
 * inspectValues stays silent until both sensors have reported once. After that, it fires
 * InconsistencyAlarm when the relative difference of the two readings exceeds 0.1; otherwise it
 * fires HeartrateAlarm when their mean lies outside 70 to 90.
 */
package ist.palcom.services.saturimeter;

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

/*
 * Service reading heartrate from two sensors. 
 * If there is a great difference in pulse of the two sensors an InconsistencyAlarm is raised.
 * If average value of two sensors is smaller then 70 or bigger then 90 is fired an HeartrateAlarm with
 * explaination why it has been fired.
 */
public class HeartrateInspectionService extends AbstractService {
	/**
	 * Registered as the proxy's in-command receiver in the constructor and scheduled in start.
	 */
	private LoopThread loopThread;
	private static final String SERVICE_NAME = "HeartrateInspectionService";
	// commands to send:
	private static final String OUT_ALARM = "HeartrateAlarm";
	private static final String OUT_ALARM_PARAM = "cause";
	private static final String OUT_INCONSISTENCY = "InconsistencyAlarm";
	private static final String OUT_INCONSISTENCY_PARAM = "cause";
	// commands to receive:
	private static final String IN_HEARTRATE1 = "Heartrate1";
	private static final String IN_HEARTRATE1_PARAM = "rate";
	private static final String IN_HEARTRATE2 = "Heartrate2";
	private static final String IN_HEARTRATE2_PARAM = "rate";
	/**
	 * Integer.MIN_VALUE marks a sensor that has not reported yet; inspectValues returns early
	 * while either field still holds it.
	 */
	private int lastHeartrate1 = Integer.MIN_VALUE;
	private int lastHeartrate2 = Integer.MIN_VALUE;
	
	private static final double ERROR1 = 0.02; //2%
	private static final double ERROR2 = 0.08; //8%
	/**
	 * Bounds on the mean of both readings; a mean exactly at 70.0 or 90.0 raises no alarm, because
	 * the checks use strict comparisons.
	 */
	private static final double HEARTRATE_MAX = 90.0;
	private static final double HEARTRATE_MIN = 70.0;
	
	public HeartrateInspectionService(DeviceContext context) throws IOException {
		super(context, SERVICE_NAME,
				true, false, (byte) 49, "P1",
				false, "1", "A heartrate inspection service", createServiceProxy(),
				new LocalSID(context.getDeviceInfo().getDeviceID(), context.getNewLocalSIDString()));
		
		// The service identity uses a literal device ID and version string; the instance number is
		// requested from the context for this ID.
		ServiceID serviceID = new ServiceID(new DeviceID("X:" + 1), "TF14",
				new DeviceID("X:" + 1), "TF14", null, null, null, null);
		
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID, context.getNewInstanceNumber(serviceID)));
		
		loopThread = new LoopThread();
		getServiceProxy().addInCommandReceiver(loopThread);
	}

	/**
	 * Declares two out commands, each with a text cause parameter, and two in commands, each with
	 * a text rate parameter. These names must match the IDs compared in LoopThread and looked up
	 * with findItem in inspectValues.
	 */
	static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy(SERVICE_NAME);

		//	out command
		Command outCommand = new Command(OUT_ALARM, "out");

		//	parameter to out command
		Param outValueParam = new Param(OUT_ALARM_PARAM, "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);
		outCommand = new Command(OUT_INCONSISTENCY, "out");
		outValueParam = new Param(OUT_INCONSISTENCY_PARAM, "text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		//	in command
		Command inCommand = new Command(IN_HEARTRATE1, "in");

		//	parameter to in command
		Param inValueParam = new Param(IN_HEARTRATE1_PARAM, "text/plain");
		inCommand.addParamAndInfo(inValueParam);
		sp.addControlItemAndInfo(inCommand);
		
		inCommand = new Command(IN_HEARTRATE2, "in");
		inValueParam = new Param(IN_HEARTRATE2_PARAM, "text/plain");
		inCommand.addParamAndInfo(inValueParam);
		sp.addControlItemAndInfo(inCommand);

		return sp;
	}

	public void start() throws IOException {
		context.getScheduler().scheduleThread(loopThread);
		super.start();
	}

	public void stop() throws IOException {
		loopThread.terminate();
		super.stop();
	}

	/*
	 * Main logic is in this thread.
	 */
	private class LoopThread extends PalcomPriorityThread {
		public LoopThread() {
		}

		public void run() {
			while (true) {
				// Every event is cast to CommandEvent. Only the two heartrate IDs change state,
				// but inspectValues runs after any event, so an unrelated command can fire an
				// alarm again from the stored readings.
				CommandEvent event = (CommandEvent) waitEvent();
				CommandEvent ce;
				Command inCommand;
				Param inParam;
				System.out.println("***************** " + this.getClass().getName()+
						" received event: " + event.toString());
				if(IN_HEARTRATE1.equals(event.getCommand().getID())) {
					ce = event;
					inCommand = ce.getCommand();
					inParam = inCommand.getParam(IN_HEARTRATE1_PARAM);
					// A rate that is not an integer is ignored and the previous rate is kept.
					try {
						// The data is decoded with the default charset and must be a plain decimal
						// integer; text such as 72.5 or a value with a leading space throws and is
						// ignored.
						lastHeartrate1 = Integer.parseInt(new String(inParam.getData()));
					} catch (NumberFormatException e) {
						System.out.println("Ignoring invalid rate: " + new String(inParam.getData()));
					}
				}
				if(IN_HEARTRATE2.equals(event.getCommand().getID())) {
					ce = event;
					inCommand = ce.getCommand();
					inParam = inCommand.getParam(IN_HEARTRATE2_PARAM);
					try {
						lastHeartrate2 = Integer.parseInt(new String(inParam.getData()));
					} catch (NumberFormatException e) {
						System.out.println("Ignoring invalid rate: " + new String(inParam.getData()));
					}
				}				
				// Runs after each event, so an alarm fires again for every new reading while its
				// condition holds.
				inspectValues();
			}
		}
	}
	
	/*
	 * Check if to fire alarm and fire alarm if need to.
	 */
	public void inspectValues() {
		double error = 0.0;
		Command outCommand;
		Param outParam;
		double averageHeartrate = 0.0;
		if(lastHeartrate1 == Integer.MIN_VALUE || lastHeartrate2 == Integer.MIN_VALUE) return;
		// Relative difference is |a-b| divided by |a+b|. For example, 60 and 75 give 15/135, about
		// 0.111, which exceeds 0.1, so InconsistencyAlarm fires; 72 and 78 give 6/150 = 0.04. If
		// the readings sum to zero, the division yields NaN, which is not greater than 0.1, so the
		// average check runs instead.
		error = (double)Math.abs(lastHeartrate1 - lastHeartrate2)/Math.abs(lastHeartrate1 + lastHeartrate2);
		if(error > 0.1) {
			//fire InconsistencyAlarm
			outCommand = (Command) getServiceProxy().findItem(OUT_INCONSISTENCY);
			outParam = outCommand.getParam(OUT_INCONSISTENCY_PARAM);
			// The cause sent is the raw ratio as text, for example 0.1111111111111111.
			outParam.setData((error + "").getBytes());
			outCommand.invoke();			
		} else {
			// Floating-point division: 75 and 76 average to 75.5.
			averageHeartrate = (lastHeartrate1 + lastHeartrate2) / 2.0;
			if(averageHeartrate < HEARTRATE_MIN || averageHeartrate > HEARTRATE_MAX) {
				//fire HeartrateAlarm
				outCommand = (Command) getServiceProxy().findItem(OUT_ALARM);
				outParam = outCommand.getParam(OUT_ALARM_PARAM);
				// At most one of these two conditions can hold. For example, readings 60 and 62
				// pass the consistency check with a mean of 61.0 and set the cause HEARTRATE LESS
				// THEN 70.0(61.0).
				if(averageHeartrate<HEARTRATE_MIN) outParam.setData(("HEARTRATE LESS THEN " + HEARTRATE_MIN +"("+ averageHeartrate+")").getBytes());
				if(averageHeartrate>HEARTRATE_MAX) outParam.setData(("HEARTRATE GREATER THEN " + HEARTRATE_MAX +"("+ averageHeartrate+")").getBytes());
				outCommand.invoke();
			}
		}
	}
	
}
