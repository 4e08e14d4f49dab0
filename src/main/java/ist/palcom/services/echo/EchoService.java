/*
 * Echoes text between two commands of one service. The service proxy declares an "In" and an "Out"
 * command, each with a text/plain "value" parameter. A CommandThread is registered as the receiver
 * of incoming commands. For each In command it copies the value bytes into Out's parameter and
 * invokes Out. start schedules that thread on the context's scheduler before the superclass start,
 * and stop terminates it before the superclass stop.
 */
package ist.palcom.services.echo;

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

public class EchoService extends AbstractService
{

	/**
	 * Created in the constructor, scheduled in start and terminated in stop.
	 */
	private CommandThread commandThread; 
	
	public EchoService(DeviceContext context) throws IOException
	{
		super(context, "EchoService", true, false, (byte) '1', "P1", false,
				"1", "Echo service", createServiceProxy(), new LocalSID(
						context.getDeviceInfo().getDeviceID(), context
								.getNewLocalSIDString()));
		// The service identity uses fixed device IDs "X:1" and type "TF7", while the context
		// supplies this instance's number for that ServiceID.
		ServiceID tempServiceID = new ServiceID(new DeviceID("X:1"), "TF7",
				new DeviceID("X:1"), "TF7", null, null, null, null);
		this.setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo()
				.getDeviceID(), tempServiceID, context
				.getNewInstanceNumber(tempServiceID)));
		commandThread = new CommandThread();
		// add commandReceiver        
        this.getServiceProxy().addInCommandReceiver(commandThread);
	}
	
	/**
	 * Static because its result is passed to the superclass constructor, where no instance method
	 * can be called yet.
	 */
	static ServiceProxy createServiceProxy()
	{
		ServiceProxy sp = new ServiceProxy("EchoService");
        // add in command
        Command inCommand = new Command("In", "in");
        Param inValueParam = new Param("value", "text/plain");
        inCommand.addParamAndInfo(inValueParam);
        sp.addControlItemAndInfo(inCommand);
        // add out command
        Command outCommand = new Command("Out", "out");
        Param outValueParam = new Param("value", "text/plain");
        outCommand.addParamAndInfo(outValueParam);
        sp.addControlItemAndInfo(outCommand);
        return sp;
	}
	
	public void start() throws IOException
	{
		// start command receiver
		context.getScheduler().scheduleThread(commandThread);
		// start service
		super.start();
	}

	public void stop() throws IOException
	{
		// stop command receiver
		commandThread.terminate();
		// stop service
		super.stop();
	}
	
	private class CommandThread extends PalcomPriorityThread
	{
    	public void run()
        {        	
        	// Every waited event is treated as a CommandEvent, and only commands with ID "In" are
        	// acted on; others, such as Out, pass without effect.
        	while(true)
        	{
        		// wait for command event
	    		CommandEvent event=(CommandEvent)this.waitEvent();
	    		// check if received In command
	    		if("In".equals(event.getCommand().getID()))
	    		{
	    			// read In command value
	    			Command inCommand = event.getCommand();
	    			// The parameter name "value" is the one declared for In in createServiceProxy.
	    			Param inParam = inCommand.getParam("value");
	    			byte[] value = inParam.getData();
	    			// change data on Out command
	    			// get Out command
	    			Command outCommand = (Command) getServiceProxy().findItem("Out");
	    			Param outParam = outCommand.getParam("value");
	    			// The bytes are never decoded as text, so whatever arrives in In is echoed
	    			// unchanged in Out.
	    			outParam.setData(value);
	    			// call Out command
	    			outCommand.invoke();	    			
	    		}	    		
	        }
        }
	}
}
