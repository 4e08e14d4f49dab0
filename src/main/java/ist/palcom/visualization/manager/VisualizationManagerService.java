package ist.palcom.visualization.manager;

import ist.palcom.connections.Connection;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.GenericDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.XML;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.visualization.engines.swing.SwingVisualizationEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

/**
 * Runs a VisualizationManager with the Swing engine and connects it to the accomplice services
 * of a device: their mirror-in commands go to the manager as MirrorIn events, and the manager's
 * MirrorOut events go back to the accomplice they name as mirror-out commands.
 */
public class VisualizationManagerService extends AbstractService implements VizManagerCallback
{
	private static final String MIRRORIN = "mirrorIn";
	private static final String MIRROROUT = "mirrorOut";

	private VisualizationManager manager;
	private DeviceID accompliceDevice;
	private ReceiverThread receiverThread;
	private HashMap accomplices = new HashMap();
	private ArrayList unsynced = new ArrayList();

	public VisualizationManagerService(DeviceContext context, DeviceID accompliceDevice) throws IOException
	{
		super(context, "Visualization Manager Service", false, false, (byte) 49, "P1", true, "1",
				"Shows what accomplice services mirror");
		this.accompliceDevice = accompliceDevice;
		TypeManager typeManager = new TypeManager();
		manager = new VisualizationManager(new SwingVisualizationEngine());
		addNodeChild(typeManager, null);
		addNodeChild(manager, null);
		manager.setTypeManagerName(typeManager);
		getFuncFunc().addHandler(new VizManagerCallbackHandler(this), null);
		receiverThread = new ReceiverThread();
	}

	public void start() throws IOException
	{
		super.start();
		// The manager calls back on this service's path, which is settled once the service is in
		// its device.
		manager.getFuncFunc().addListener(new VizManagerListener(getPath()), null);
		context.getScheduler().scheduleThread(receiverThread);
		addServiceProxyListener(receiverThread);
		context.getResourceManager2().updatePRDServiceListReceiver(accompliceDevice, receiverThread);
	}

	public void stop() throws IOException
	{
		receiverThread.terminate();
		super.stop();
	}

	/**
	 * Called in the Swing event thread, where the manager runs; the receiver thread sends it.
	 */
	public void mirrorOut(IHgraphNode node)
	{
		receiverThread.putEvent(new MirrorOutEvent(node));
	}

	private static class MirrorOutEvent extends Event
	{
		private IHgraphNode node;

		MirrorOutEvent(IHgraphNode node)
		{
			this.node = node;
		}
	}

	/**
	 * Sends a mirror-out command to an accomplice. It is put into a message at once, so the next
	 * one may set the parameters again.
	 */
	private void send(ServiceProxy sp, String command, String path, String data)
	{
		Command cmd = (Command) sp.findItem(MIRROROUT);
		Connection connection = getConnectionForLocalSID(sp.getLocalSID());
		if(cmd == null || connection == null)
			return;
		cmd.getParam("command").setData(command.getBytes());
		cmd.getParam("recipient").setData(new byte[0]);
		cmd.getParam("path").setData(path.getBytes());
		cmd.getParam("data").setData(data.getBytes());
		connection.sendMessage(cmd.getMessage());
	}

	/**
	 * Connects to the services of the accomplice device, asks each new one for its mirror (again
	 * every few seconds until something comes) and hands the mirror-in commands to the manager in
	 * the Swing event thread, so that this device keeps reading its messages meanwhile.
	 */
	private class ReceiverThread extends PalcomPriorityThread
	{
		public void run()
		{
			enablePeriodicEvents(3000);
			while(true)
			{
				Event event = waitEvent();
				if(event instanceof PeriodicEvent)
				{
					for(int i = 0; i < unsynced.size(); i++)
						send((ServiceProxy) unsynced.get(i), VisualizationManager.CMD_SYNC, "", "");
				}
				else if(event instanceof InfoEvent && ((InfoEvent) event).infoShouldBeKept()
						&& ((InfoEvent) event).getInfo() instanceof PRDServiceList)
				{
					PRDServiceList list = (PRDServiceList) ((InfoEvent) event).getInfo();
					for(int i = 0; i < list.getNumPRDServiceListItem(); i++)
					{
						if(list.getPRDServiceListItem(i) instanceof PRDService)
							connectTo(((PRDService) list.getPRDServiceListItem(i)).getLocalSID());
					}
				}
				else if(event instanceof ServiceProxyEvent)
				{
					ServiceProxy sp = ((ServiceProxyEvent) event).getServiceProxy();
					unsynced.remove(sp);
					if(((ServiceProxyEvent) event).isActive())
					{
						sp.addOutCommandReceiver(this);
						unsynced.add(sp);
						send(sp, VisualizationManager.CMD_SYNC, "", "");
					}
				}
				else if(event instanceof CommandEvent && ((CommandEvent) event).getCommand().getID().equals(MIRRORIN))
				{
					Command cmd = ((CommandEvent) event).getCommand();
					HgraphNode in = new HgraphNode("");
					String[] params = {"sender", "command", "path", "dataXML"};
					for(int i = 0; i < params.length; i++)
						in.getValueFunc().addValue(new Value(params[i], new String(cmd.getParam(params[i]).getData())), null);
					accomplices.put(in.getValueFunc().getValue("sender").getValue(), ((CommandEvent) event).getSource());
					unsynced.remove(((CommandEvent) event).getSource());
					final Value value = new Value("", in);
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							getFuncFunc().getGenericInvokator().invoke(MirrorInHandler.CMD_MIRRORIN, manager.getPath(), value);
						}
					});
				}
				else if(event instanceof MirrorOutEvent)
				{
					IHgraphNode node = ((MirrorOutEvent) event).node;
					ServiceProxy sp = (ServiceProxy) accomplices.get(node.getValueFunc().getValue("recipient").getValue());
					Value data = (Value) node.getValueFunc().getValue("data").getValue();
					if(sp != null)
						send(sp, (String) node.getValueFunc().getValue("command").getValue(),
								(String) node.getValueFunc().getValue("path").getValue(),
								data == null || data.getValue() == null ? "" : XML.valueToXML(data));
				}
			}
		}
	}

	public static void main(String[] args)
	{
		try
		{
			GenericDevice genDev = new GenericDevice(new DeviceID("X:VIZDEVICE"), "vizdevice");
			VisualizationManagerService service = new VisualizationManagerService(genDev.getDeviceContext(),
					new DeviceID(args.length > 0 ? args[0] : "X:ACCDEVICE"));
			genDev.getDeviceContext().addServiceAtDeviceLevel(service);
			service.start();
			genDev.run();
			service.stop();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
