/*
 * Exposes an hgraph manager as a PalCom service: the constructor describes nine incoming browse
 * and edit commands and two outgoing reply commands, then hooks a LiveViewHandler into the
 * service's own function table. After start, a scheduled BrowsingCommandThread receives each
 * incoming command as an event. It reads the command's text parameters, calls the matching
 * HgraphManager method and answers through the "return value" command. Live view changes, and
 * events forwarded by the handler, go out through liveViewCallback on "return live view". start
 * must run before commands can be dispatched, and stop kills the dispatch thread.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.device.DeviceContext;
import ist.palcom.device.GenericDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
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
 * This service provides the ability to browse the hgraph
 * it can be used to connect to the hgraph browser to enable 
 * real time viewing of the hgraph
 */

public class HgraphManagerService extends AbstractService implements LiveViewCallback
{
	/**
	 * Receives every dispatched browse and edit call, and also turns text paths into Path objects
	 * for live view registration.
	 */
	private HgraphManager hgraphManager;
	/**
	 * Created in start and handed to the scheduler's kill in stop; the same object is both the
	 * scheduled worker and the proxy's command receiver.
	 */
	private BrowsingCommandThread thread;
	
	public HgraphManagerService(DeviceContext context, HgraphManager hgraphManager) throws IOException
	{
		// The proxy comes from a static method because an instance method cannot be called inside
		// the super constructor's arguments, before the object exists.
		super(
				context,
				"Hgraph Browsing Service",
				true, true,
				(byte)49, "P1",
				true, "1", "Hgraph browsing service",
				createServiceProxy("hgraphservice"),
				new LocalSID(context.getDeviceInfo().getDeviceID(), context.getNewLocalSIDString())
			);
		
		/***************************************************************
		**************** Need to generate a service ID ****************/
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF24", new DeviceID("X:1"), "TF24", null, null, null, null);
		/***************************************************************/
		
		setServiceInstanceID(
				new ServiceInstanceID(
						context.getDeviceInfo().getDeviceID(),
						serviceID, 
						context.getNewInstanceNumber(serviceID)
						)
				);
		
		this.hgraphManager = hgraphManager;
		// Registers the handler on this service's own function table, so live view events handled
		// here are forwarded to liveViewCallback.
		getFuncFunc().addHandler(new LiveViewHandler(this),null);
	}
	
	public void start() throws IOException
	{
		// Base start runs first; the thread is then scheduled before it is registered as the
		// proxy's in-command receiver, so the receiver exists and is scheduled before any command
		// is routed to it.
		super.start();
		thread = new BrowsingCommandThread();
		context.getScheduler().scheduleThread(thread);
		getServiceProxy().addInCommandReceiver(thread);
	}
	
	public void stop()
	{
		context.getScheduler().kill(thread);
	}
	
	private static ServiceProxy createServiceProxy(String id)
	{
		// Every parameter is declared text/plain; the dispatch thread decodes the bytes with the
		// platform default charset and treats a parameter with no data as no request.
		ServiceProxy tmp = new ServiceProxy(id);
		
		// Control items
		Command cd = new Command("cd", "in");
		cd.addParamAndInfo(new Param("directory path", "text/plain"));
		Command dir = new Command("dir", "in");
		dir.addParamAndInfo(new Param("directory path", "text/plain"));
		Command dirFull = new Command("dir full", "in");
		dirFull.addParamAndInfo(new Param("directory path", "text/plain"));
		Command dirRecursively = new Command("dir recursively", "in");
		dirRecursively.addParamAndInfo(new Param("directory path", "text/plain"));
		Command setLiveView = new Command("set live view", "in");
		setLiveView.addParamAndInfo(new Param("directory path", "text/plain"));
		Command unsetLiveView = new Command("unset live view", "in");
		unsetLiveView.addParamAndInfo(new Param("directory path", "text/plain"));
		Command newNode = new Command("new node", "in");
		newNode.addParamAndInfo(new Param("directory path", "text/plain"));
		newNode.addParamAndInfo(new Param("node name", "text/plain"));
		Command removeNode = new Command("remove node", "in");
		removeNode.addParamAndInfo(new Param("directory path", "text/plain"));
		removeNode.addParamAndInfo(new Param("node name", "text/plain"));
		Command setName = new Command("set name", "in");
		setName.addParamAndInfo(new Param("directory path", "text/plain"));
		setName.addParamAndInfo(new Param("old name", "text/plain"));
		setName.addParamAndInfo(new Param("new name", "text/plain"));
		
		// Return items
		Command returnValue = new Command("return value", "out");
		returnValue.addParamAndInfo(new Param("return value", "text/plain"));
		Command returnLiveView = new Command("return live view", "out");
		returnLiveView.addParamAndInfo(new Param("path", "text/plain"));
		returnLiveView.addParamAndInfo(new Param("command", "text/plain"));
		returnLiveView.addParamAndInfo(new Param("value", "text/plain"));
		
		// The IDs given here are the keys that the dispatch thread compares and that findItem
		// looks up in the reply methods, so renaming a command means changing those strings as
		// well.
		tmp.addControlItemAndInfo(cd);
		tmp.addControlItemAndInfo(dir);
		tmp.addControlItemAndInfo(dirRecursively);
		tmp.addControlItemAndInfo(dirFull);
		tmp.addControlItemAndInfo(newNode);
		tmp.addControlItemAndInfo(setLiveView);
		tmp.addControlItemAndInfo(unsetLiveView);
		tmp.addControlItemAndInfo(removeNode);
		tmp.addControlItemAndInfo(setName);
		tmp.addControlItemAndInfo(returnValue);
		tmp.addControlItemAndInfo(returnLiveView);
		
		return tmp;
	}
	
	/**
	 * Sends a live view event out through the "return live view" command
	 */
	public void liveViewCallback(Path callerPath, String command, Value value)
	{
		// All calls share the proxy's single "return live view" item, so each call overwrites the
		// three parameters left by the previous one before invoking it. The value is sent as its
		// payload's toString; for example, an empty Value gives an empty string.
		Command outCommand = (Command)getServiceProxy().findItem("return live view");
		outCommand.getParam("path").setData(callerPath.toString().getBytes());
		outCommand.getParam("command").setData(command.getBytes());
		outCommand.getParam("value").setData(value.getValue().toString().getBytes());
		outCommand.invoke();
	}

	/**
	 * Returns the value of an executed method to the caller
	 * @param value the return value
	 */
	private void returnValue(String value)
	{
		// Each reply reuses the same "return value" item; the node edit commands use an empty
		// string to signal success.
		Command outCommand = (Command)getServiceProxy().findItem("return value");
		outCommand.getParam("return value").setData(value.getBytes());
		outCommand.invoke();
	}
	
	/**
	 * Thread that listens for events and dispatches them to the right method
	 *
	 */
	private class BrowsingCommandThread extends PalcomPriorityThread
	{	
		/**
		 * Blocks in waitEvent for each event and has no exit condition, so stop relies on the
		 * scheduler's kill. Events that are not CommandEvents, and command IDs not matched below,
		 * are dropped without a reply.
		 */
		public void run()
		{
			while(true)
			{
				Event evt = waitEvent();
					
				if(evt instanceof CommandEvent)
				{
					CommandEvent cmdEvent = (CommandEvent) evt;
					if("cd".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						// A parameter with no data produces no reply at all rather than an error
						// reply; the boolean result is sent as the text true or false.
						if(bPath != null)
							returnValue(hgraphManager.cd(new String(bPath))?"true":"false");
					}
					else if("dir".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						if(bPath != null)
							returnValue(hgraphManager.dir(new String(bPath)));
					}
					else if("dir full".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						if(bPath != null)
							returnValue(hgraphManager.dirFull(new String(bPath)));
					}
					else if("set live view".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						if(bPath != null)
						{
							// Registers the service's own path as the return path for live view
							// events. An acknowledgement with an empty Value then goes out on
							// "return live view" instead of "return value".
							hgraphManager.setLiveView(hgraphManager.toPath(new String(bPath)), getPath());
							liveViewCallback(hgraphManager.toPath(new String(bPath)), "Live view on", new Value("",""));
						}
					}
					else if("unset live view".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						if(bPath != null)
						{
							// Mirrors set live view and sends "Live view off" after the manager
							// drops the registration.
							hgraphManager.unsetLiveView(hgraphManager.toPath(new String(bPath)), getPath());
							liveViewCallback(hgraphManager.toPath(new String(bPath)), "Live view off", new Value("",""));
						}
					}
					else if("dir recursively".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						if(bPath != null)
							returnValue(hgraphManager.dirRecursively(new String(bPath)));
					}
					else if("new node".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						byte[] bName = cmdEvent.getCommand().getParam("node name").getData();
						if(bPath != null && bName != null)
						{
							// Status 0 replies with an empty string and 1 means a child with that
							// name exists. Any other code is echoed; for example, 3 gives "Error:
							// Code 3 ...". A missing path or name sends nothing.
							int stat = hgraphManager.newNode(new String(bPath), new String(bName));
							if(stat == 0)
								returnValue("");
							else if(stat == 1)
								returnValue("Error: Child with that name already exists!");
							else
								returnValue("Error: Code "+stat+" This code should not happen here");
						}
					}
					else if("remove node".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						byte[] bName = cmdEvent.getCommand().getParam("node name").getData();
						if(bPath != null && bName != null)
						{
							// Only status 0 counts as success here; every non-zero code gets the
							// generic error text.
							int stat = hgraphManager.removeNode(new String(bPath), new String(bName));
							if(stat == 0)
								returnValue("");
							else
								returnValue("Error: Code "+stat+" This code should not happen here");
						}
					}
					else if("set name".equals(cmdEvent.getCommand().getID()))
					{
						byte[] bPath = cmdEvent.getCommand().getParam("directory path").getData();
						byte[] bOldName = cmdEvent.getCommand().getParam("old name").getData();
						byte[] bNewName = cmdEvent.getCommand().getParam("new name").getData();
						if(bPath != null && bOldName != null && bNewName != null)
						{
							// Uses the same status mapping as new node, so 1 means the new name
							// matches an existing child.
							int stat = hgraphManager.setNodeName(new String(bPath), new String(bOldName), new String(bNewName));
							if(stat == 0)
								returnValue("");
							else if(stat == 1)
								returnValue("Error: Child with that name already exists!");
							else
								returnValue("Error: Code "+stat+" This code should not happen here");
						}
					}
				}
			}
		}
	}
	
	public static void main(String[] args)
	{
		try {
			// Runs the service standalone on a generic device whose context also supplies the
			// hgraph manager.
			DeviceID deviceID = new DeviceID("X:hgraphmanagerservicedevice");
			GenericDevice genDev = new GenericDevice(deviceID, "hgraphManagerDevice");
			HgraphManagerService service = new HgraphManagerService(
					genDev.getDeviceContext(), 
					genDev.getDeviceContext().getHgraphManager());
			genDev.getDeviceContext().addServiceAtDeviceLevel(service);
			// The service is added to the device before it starts, and stop is reached only after
			// run returns.
			service.start();
			genDev.run();
			service.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
