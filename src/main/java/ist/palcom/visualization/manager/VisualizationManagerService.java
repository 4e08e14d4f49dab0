package ist.palcom.visualization.manager;

import ist.palcom.connections.Connection;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.GenericDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.XML;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.visualization.engines.swing.SwingVisualizationEngine;

import java.io.IOException;
import java.util.HashMap;

import javax.swing.SwingUtilities;

/**
 * Runs a VisualizationManager with the Swing engine and connects it to the accomplice services
 * of a device: their mirror-in commands go to the manager as MirrorIn events, and the manager's
 * MirrorOut events go back to the accomplice they name as mirror-out commands. When the hgraph
 * browser is opened on a device, it connects to that device's hgraph browsing service and brings
 * the nodes the browser asks for.
 */
public class VisualizationManagerService extends AbstractService implements VizManagerCallback
{
	private static final String MIRRORIN = "mirrorIn";
	private static final String MIRROROUT = "mirrorOut";
	private static final String BROWSING = "Hgraph Browsing Service";

	private VisualizationManager manager;
	private DeviceID accompliceDevice;
	private ReceiverThread receiverThread;
	/**
	 * Maps each sender name to the source of its latest mirror-in command. MirrorOut looks up its
	 * recipient here, so nothing can reach an accomplice before it has mirrored in.
	 */
	private HashMap accomplices = new HashMap();
	private DeviceID browsedDevice;
	private String browsedPath;
	/**
	 * The browsing service proxy of browsedDevice, or null when none is connected. It is only read
	 * and set on the receiver thread.
	 */
	private ServiceProxy browser;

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
		// Has no callback path; it only hands requests to the receiver thread.
		manager.getFuncFunc().addListener(new BrowserListener(), null);
		// The thread is scheduled and made a proxy listener before it asks for the accomplice's
		// service lists, so no answer arrives before it can be taken.
		context.getScheduler().scheduleThread(receiverThread);
		addServiceProxyListener(receiverThread);
		context.getResourceManager2().updatePRDServiceListReceiver(accompliceDevice, receiverThread);
	}

	public void stop() throws IOException
	{
		// The receiver thread is stopped before the service's connections go down.
		receiverThread.terminate();
		super.stop();
	}

	/**
	 * Called in the Swing event thread, where the manager runs; the receiver thread sends it.
	 */
	public void mirrorOut(IHgraphNode node)
	{
		// The node is handed over as is. The receiver thread later reads its recipient, command,
		// path and data.
		receiverThread.putEvent(new ManagerEvent(MIRROROUT, node));
	}

	/**
	 * Something the manager wants from the network, for the receiver thread.
	 */
	private static class ManagerEvent extends Event
	{
		private String command;
		private Object value;

		ManagerEvent(String command, Object value)
		{
			this.command = command;
			this.value = value;
		}
	}

	/**
	 * Passes the hgraph browser's connect, node and live view requests to the receiver thread.
	 */
	private class BrowserListener extends AbstractListener
	{
		BrowserListener()
		{
			super("Hgraph Browser Listener", "Passes the hgraph browser's requests on to the network", null);
		}

		public void trigger(String command, Value value, Path callerPath)
		{
			if(command.equals("cmd_connect") || command.equals("cmd_disconnect") || command.equals("cmd_setlive")
					|| command.equals("cmd_unsetlive") || command.equals(HgraphBrowserHgraphProxyHandler.CMD_GETNODE))
				receiverThread.putEvent(new ManagerEvent(command, value));
		}
	}

	/**
	 * Hands a command to the manager in the Swing event thread.
	 */
	private void toManager(final String command, final Value value)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// The command is invoked on the manager's path in the Swing event thread. This
				// keeps all manager changes on one thread.
				getFuncFunc().getGenericInvokator().invoke(command, manager.getPath(), value);
			}
		});
	}

	/**
	 * Sends a command of a remote service over its connection. It is put into a message at once,
	 * so the next one may set the parameters again.
	 */
	private void send(ServiceProxy sp, String id, String[] params, String[] values)
	{
		Command cmd = (Command) sp.findItem(id);
		Connection connection = getConnectionForLocalSID(sp.getLocalSID());
		if(cmd == null || connection == null)
			return;
		// Parameters and values are paired by index. getBytes uses the platform charset, matching
		// the new String decoding on receipt.
		for(int i = 0; i < params.length; i++)
			cmd.getParam(params[i]).setData(values[i].getBytes());
		connection.sendMessage(cmd.getMessage());
	}

	private void mirrorOut(ServiceProxy sp, String command, String path, String data)
	{
		// The recipient parameter is always sent empty.
		send(sp, MIRROROUT, new String[] {"command", "recipient", "path", "data"}, new String[] {command, "", path, data});
	}

	private void browse(String command, String path)
	{
		// Without a connected browser, the request is dropped.
		if(browser != null)
			send(browser, command, new String[] {"directory path"}, new String[] {path});
	}

	/**
	 * Connects to the services of the accomplice device, asks each new one for its mirror once and
	 * hands the mirror-in commands to the manager in the Swing event thread, so that this device
	 * keeps reading its messages meanwhile. Also does the hgraph browser's requests.
	 */
	private class ReceiverThread extends PalcomPriorityThread
	{
		public void run()
		{
			while(true)
			{
				Event event = waitEvent();
				// Only kept service lists are read; other infos are ignored.
				if(event instanceof InfoEvent && ((InfoEvent) event).infoShouldBeKept()
						&& ((InfoEvent) event).getInfo() instanceof PRDServiceList)
				{
					PRDServiceList list = (PRDServiceList) ((InfoEvent) event).getInfo();
					DeviceID device = list.getLocalSID().getDeviceID();
					for(int i = 0; i < list.getNumPRDServiceListItem(); i++)
					{
						if(!(list.getPRDServiceListItem(i) instanceof PRDService))
							continue;
						PRDService service = (PRDService) list.getPRDServiceListItem(i);
						// Every service of the accomplice device is connected. On the browsed
						// device, only the browsing service is.
						if(device.equals(accompliceDevice) || (device.equals(browsedDevice) && service.getName().equals(BROWSING)))
							connectTo(service.getLocalSID());
					}
				}
				else if(event instanceof ServiceProxyEvent)
				{
					ServiceProxy sp = ((ServiceProxyEvent) event).getServiceProxy();
					// A proxy offering mirrorOut counts as an accomplice. It is asked once, with
					// CMD_SYNC and empty path and data, to send its whole mirror.
					if(((ServiceProxyEvent) event).isActive() && sp.findItem(MIRROROUT) != null)
					{
						sp.addOutCommandReceiver(this);
						mirrorOut(sp, VisualizationManager.CMD_SYNC, "", "");
					}
					else if(((ServiceProxyEvent) event).isActive() && browser == null && sp.getDeviceID().equals(browsedDevice))
					{
						browser = sp;
						sp.addOutCommandReceiver(this);
						toManager(HgraphBrowserInHandler.CMD_GOTCONNECT, new Value("", null));
						// Browsing starts with a dir of the path given on connect.
						browse("dir", browsedPath);
					}
				}
				else if(event instanceof CommandEvent)
				{
					Command cmd = ((CommandEvent) event).getCommand();
					if(cmd.getID().equals(MIRRORIN))
					{
						// Parameter bytes are decoded with the platform charset. A missing
						// parameter fails here.
						HgraphNode in = new HgraphNode("");
						String[] params = {"sender", "command", "path", "dataXML"};
						for(int i = 0; i < params.length; i++)
							in.getValueFunc().addValue(new Value(params[i], new String(cmd.getParam(params[i]).getData())), null);
						// A later mirror-in from the same sender replaces the remembered source.
						accomplices.put(in.getValueFunc().getValue("sender").getValue(), ((CommandEvent) event).getSource());
						toManager(MirrorInHandler.CMD_MIRRORIN, new Value("", in));
					}
					else if(cmd.getID().equals("return value"))
					{
						toManager(HgraphBrowserInHandler.CMD_GOTNODE, new Value("", new String(cmd.getParam("return value").getData())));
					}
					else if(cmd.getID().equals("return live view"))
					{
						HgraphNode live = new HgraphNode("");
						String[] params = {"path", "command", "value"};
						for(int i = 0; i < params.length; i++)
							live.getValueFunc().addValue(new Value(params[i], new String(cmd.getParam(params[i]).getData())), null);
						toManager(HgraphBrowserInHandler.CMD_GOTLIVE, new Value("", live));
					}
				}
				else if(event instanceof ManagerEvent)
				{
					handle(((ManagerEvent) event).command, ((ManagerEvent) event).value);
				}
			}
		}

		private void handle(String command, Object value)
		{
			// The value here is the node given to mirrorOut, not a Value.
			if(command.equals(MIRROROUT))
			{
				IHgraphNode node = (IHgraphNode) value;
				ServiceProxy sp = (ServiceProxy) accomplices.get(node.getValueFunc().getValue("recipient").getValue());
				Value data = (Value) node.getValueFunc().getValue("data").getValue();
				if(sp != null)
					mirrorOut(sp, (String) node.getValueFunc().getValue("command").getValue(),
							(String) node.getValueFunc().getValue("path").getValue(),
							data == null || data.getValue() == null ? "" : XML.valueToXML(data));
				return;
			}
			// Every other request carries a Value whose content is a path String.
			String path = (String) ((Value) value).getValue();
			// Connect and disconnect both drop the current browser first. Connect then asks for
			// the new device's service lists, and the browser is set once its proxy turns active.
			if(command.equals("cmd_connect") || command.equals("cmd_disconnect"))
			{
				if(browser != null)
				{
					try
					{
						disconnectFrom(browser.getLocalSID());
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					browser = null;
					toManager(HgraphBrowserInHandler.CMD_GOTDISCONNECT, new Value("", null));
				}
				// Cleared so that services from the previous device no longer match in the
				// service-list check.
				browsedDevice = null;
				if(command.equals("cmd_connect"))
				{
					// The value is named after the device; what it holds is where browsing starts.
					browsedDevice = new DeviceID(((Value) value).getName());
					browsedPath = path;
					context.getResourceManager2().updatePRDServiceListReceiver(browsedDevice, this);
				}
			}
			else if(command.equals(HgraphBrowserHgraphProxyHandler.CMD_GETNODE))
				browse("dir", path);
			else if(command.equals("cmd_setlive"))
				browse("set live view", path);
			else if(command.equals("cmd_unsetlive"))
				browse("unset live view", path);
		}
	}

	public static void main(String[] args)
	{
		try
		{
			// With no argument, the accomplice device ID defaults to "X:ACCDEVICE".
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
