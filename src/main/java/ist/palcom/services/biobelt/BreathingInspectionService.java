package ist.palcom.services.biobelt;

import ist.palcom.device.DeviceContext;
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
import ist.palcom.services.saturimeter.SerialLine;

import java.io.IOException;

public class BreathingInspectionService extends AbstractService {

	private LoopThread loopThread;

	//Here the three sensor inputs are declared
	private static final String SPO2 = "SPO2";
	private static final String BREATHINGRATE = "BREATHINGRATE";
	private static final String AIRFLOW = "AIRFLOW"; //Comes from positional, heat and gas.
	
	//Here the outputs are declared
	private static final String SIGNALERROR = "SIGNALERROR";
	private static final String MISMATCH = "MISMATCH";
	private static final String BREATHINGANTICIPATION = "BREATHINGANTICIPATION";
	
	SerialLine serialLine;
	
	public BreathingInspectionService(DeviceContext context) throws IOException {
		super(context,"BreathingInspectionService", true, false, (byte)49, "P1", false, "1", "BreathingInspectionService", createServiceProxy(), 
				new LocalSID(context.getDeviceInfo().getDeviceID(),context.getNewLocalSIDString()));

		// TF6 distinguishes this service's ServiceID from BioBeltService, which uses TF5.
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"),"TF6", new DeviceID("X:1"), "TF6", null, null, null, null);
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(),serviceID,context.getNewInstanceNumber(serviceID)));

		loopThread  = new LoopThread();
	}

	/**
	 *  Creation of the service proxy. This will create all the commands that will be used later on in 
	 *  the LoopThread.
	 *  
	 *  - Create commands and parameters.
	 *  - Name and type have to be set.
	 *  - Direction on commands out or in have to be set too.
	 * @return the service proxy with the in and out commands
	 */
	static ServiceProxy createServiceProxy() { 

		// The proxy is created under the name "BioBeltService", not this service's own name.
		ServiceProxy sp = new ServiceProxy("BioBeltService");
		Command inCommand;
		Command outCommand;
		Param outValueParam;

		// The in commands carry no parameters and nothing in this class reads them.
		inCommand = new Command(SPO2,"in");
		sp.addControlItemAndInfo(inCommand);
		
		outCommand = new Command(AIRFLOW,"in");
		sp.addControlItemAndInfo(outCommand);
		
		outCommand = new Command(BREATHINGRATE,"in");
		sp.addControlItemAndInfo(outCommand);

		outCommand = new Command(SIGNALERROR,"out");
		outValueParam = new Param("value","text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		outCommand = new Command(MISMATCH,"out");
		outValueParam = new Param("value","text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		outCommand = new Command(BREATHINGANTICIPATION,"out");
		outValueParam = new Param("value","text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		return sp;
	}

	//Start the service. Adds the LoopThread and start it
	@Override
	public void start() throws IOException{

		context.getScheduler().scheduleThread(loopThread); //Start the loop thread
		super.start();
	}

	@Override
	public void stop() throws IOException{
		
		loopThread.terminate(); //Stop the LoopThread
		// serialLine is only closed when it is set; it may still be null when stop is called.
		if (serialLine != null) {
			serialLine.closePort(); //Stops and closes the port
		}
		super.stop();
	}

	/*
	Loop thread. Sends fixed values on every periodic event.
	 */
	private class LoopThread extends PalcomPriorityThread {

		private String aValue = "";

		//Loop which tests for events and creates the outputs
		@Override
		public void run() {

			enablePeriodicEvents(1000); //Should be periodic

			while(true){ //Run until the service terminates
				Event event = waitEvent(); //Gets the events

				if(event instanceof PeriodicEvent){ //This all happens in a periodic event

					// Every second the same three fixed values are sent: "NO", "80" and "05".
					aValue = "NO"; //This is then send through the SIGNALERROR output
					Command outCommand = (Command) getServiceProxy().findItem(SIGNALERROR);
					Param outParam = outCommand.getParam("value");
					outParam.setData(aValue.getBytes());
					outCommand.invoke();
					System.out.println("Now output value " + SIGNALERROR +" : "+aValue);
					
					aValue = "80"; //This is then send through the MISMATCH output
					outCommand = (Command) getServiceProxy().findItem(MISMATCH);
					outParam = outCommand.getParam("value");
					outParam.setData(aValue.getBytes());
					outCommand.invoke();
					System.out.println("Now output value " + MISMATCH +" : "+aValue);
					
					aValue = "05"; //This is then send through the BREATHINGANTICIPATION output
					outCommand = (Command) getServiceProxy().findItem(BREATHINGANTICIPATION);
					outParam = outCommand.getParam("value");
					outParam.setData(aValue.getBytes());
					outCommand.invoke();
					System.out.println("Now output value " + BREATHINGANTICIPATION +" : "+aValue);
					}
			}
		}
	}
}
