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

import java.io.IOException;
import java.util.Random;

/*
This is the service running on the equipment within the belt.
It periodically sends generated sensor values as commands for the assembly.
 */

public class BioBeltService extends AbstractService {

	private LoopThread loopThread;

	private static final String TEMPERATURE = "TEMPERATURE";
	private static final String HEARTRATE = "HEARTRATE";
	private static final String BREATHINGRATE = "BREATHINGRATE";
	private static final String ACCELEROMETER = "ACCELEROMETER";

	private EthernetIn TEMP_EthIn;
	private EthernetIn HR_EthIn;
	private EthernetIn BRV_EthIn;
	private EthernetIn BR_EthIn;

	/**
	 * Each EthernetIn below opens a server socket and waits for a client, so constructing this
	 * service blocks briefly per port and fails to bind if a port is taken.
	 */
	public BioBeltService(DeviceContext context) throws IOException {

		//Basic constructor for setting up a service.
		super(context,"BioBeltService", true, false, (byte)49, "P1", false, "1", "BioBelt", createServiceProxy(), 
				new LocalSID(context.getDeviceInfo().getDeviceID(),context.getNewLocalSIDString()));

		//Setting up the ServiceID and instance number (TF5)
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"),"TF5", new DeviceID("X:1"), "TF5", null, null, null, null);
		// The instance number comes from the context, so several services with the same ServiceID
		// get distinct instances.
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(),serviceID,context.getNewInstanceNumber(serviceID)));

		loopThread  = new LoopThread(); //The loop thread, which tells what should happen when the service is started
		
		//Four EthernetIn. The parameter is the port it is listening at
		TEMP_EthIn = new EthernetIn(2020);
		HR_EthIn = new EthernetIn(2010);
		BRV_EthIn = new EthernetIn(2040);
		BR_EthIn = new EthernetIn(2030);

	}

	/**
	 *  Creation of the service proxy. This will create all the commands that will be used later on in 
	 *  the LoopThread.
	 *  
	 *  - Create commands and parameters.
	 *  - Name and type have to be set.
	 *  - Direction on commands out or in have to be set too.
	 * @return the service proxy with the out commands
	 */
	static ServiceProxy createServiceProxy() { 

		// Every command used by the loop thread must be added here; findItem returns the command
		// by name and the loop assumes it exists.
		ServiceProxy sp = new ServiceProxy("BioBeltService");
		Command outCommand;
		Param outValueParam;

		outCommand = new Command(TEMPERATURE,"out");
		outValueParam = new Param("value","text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		outCommand = new Command(HEARTRATE,"out");
		outValueParam = new Param("value","text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		outCommand = new Command(BREATHINGRATE,"out");
		outValueParam = new Param("value","text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		outCommand = new Command(ACCELEROMETER,"out");
		outValueParam = new Param("value","text/plain");
		outCommand.addParamAndInfo(outValueParam);
		sp.addControlItemAndInfo(outCommand);

		return sp;
	}

	//Start the service. Adds the LoopThread and start it
	@Override
	public void start() throws IOException{

		// The loop thread is scheduled before the parent start, so periodic events begin as soon
		// as the service is up.
		context.getScheduler().scheduleThread(loopThread); //Start the loop thread
		super.start();
	}

	@Override
	public void stop() throws IOException{
		
		loopThread.terminate(); //Stop the LoopThread
		super.stop();
	}

	/*
	Loop thread. Sends new values on every periodic event.
	 */
	private class LoopThread extends PalcomPriorityThread {

		private String aValue = "";
		
		//Loop which tests for events
		@Override
		public void run() {

			// One periodic event per 1000 ms; each event sends all four values once.
			enablePeriodicEvents(1000); //Should be periodic

			while(true){ //Run until it terminates
				Event event = waitEvent();

				if(event instanceof PeriodicEvent){

					// nextInt(5) + 25 gives 25 to 29; the value is never empty, so the else branch
					// always runs.
					aValue = "" + (rand.nextInt(5) + 25); //Generates random number for input for device
					if(aValue.equals("")){
						//Basicly do nothing, is just returning
					}else
					{
						Command outCommand = (Command) getServiceProxy().findItem(TEMPERATURE);
						Param outParam = outCommand.getParam("value");
						outParam.setData(aValue.getBytes());
						outCommand.invoke();
						System.out.println("Now output value " + TEMPERATURE +" : "+aValue);
					}
					
					// Heart rate values range from 80 to 89.
					aValue = "" + (rand.nextInt(10) + 80); //Generates random number for input for device
					if(aValue.equals("")){
						//Basicly do nothing, is just returning
					}else
					{
						Command outCommand = (Command) getServiceProxy().findItem(HEARTRATE);
						Param outParam = outCommand.getParam("value");
						outParam.setData(aValue.getBytes());
						outCommand.invoke();
						System.out.println("Now output value " + HEARTRATE +" : "+aValue);
					}
					
					// Breathing rate values range from 70 to 79.
					aValue = "" + (rand.nextInt(10) + 70); //Generates random number for input for device
					if(aValue.equals("")){
						//Basicly do nothing, is just returning
					} else
					{
						Command outCommand = (Command) getServiceProxy().findItem(BREATHINGRATE);
						Param outParam = outCommand.getParam("value");
						outParam.setData(aValue.getBytes());
						outCommand.invoke();
						System.out.println("Now output value " + BREATHINGRATE +" : "+aValue);
					}
					
					// Accelerometer values use the same 70 to 79 range.
					aValue = "" + (rand.nextInt(10) + 70); //Generates random number for input for device
					if(aValue.equals("")){
						//Basicly do nothing, is just returning
					} else
					{
						Command outCommand = (Command) getServiceProxy().findItem(ACCELEROMETER);
						Param outParam = outCommand.getParam("value");
						outParam.setData(aValue.getBytes());
						outCommand.invoke();
						System.out.println("Now output value " + ACCELEROMETER +" : "+aValue);
					}

				}
			}
		}
	}

	private static Random rand = new Random(); //Creates a random number
	
	
}
