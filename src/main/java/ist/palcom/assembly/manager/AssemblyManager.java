package ist.palcom.assembly.manager;

import ist.palcom.assemblies.Assembly;
import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.PRDSubList;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The service that runs assemblies on a device. Its commands: "load" (an assembly version as XML)
 * loads and starts an assembly; "list_loaded" answers "loaded list", one "index:name" line per
 * loaded assembly or "no assemblies"; "read_loaded" (an index) answers "ai" with that assembly's
 * XML. Each loaded assembly is announced as a sub-list of kind "Assembly" holding its own service,
 * named after it, and is a node under the "assemblies" node of this service.
 */
public class AssemblyManager extends AbstractService {

	private static final String SERVICE_SUFFIX = " service";

	private ArrayList loaded = new ArrayList();
	private HgraphNode assembliesNode = new HgraphNode("assemblies");
	private CommandThread commandThread = new CommandThread();

	public AssemblyManager(DeviceContext context, String name) throws IOException {
		super(context, name, true, true, (byte) 49, "P1", false, "1", "Runs assemblies", createServiceProxy(name));
		// Each loaded assembly gets a node under this child.
		_node.addNodeChild(assembliesNode, null);
		// Incoming commands are handled on commandThread, one at a time.
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	private static ServiceProxy createServiceProxy(String name) {
		ServiceProxy sp = new ServiceProxy(name);
		Command cmd = new Command("load", "in");
		cmd.addParamAndInfo(new Param("AssemblyInfo", "text/xml"));
		sp.addControlItemAndInfo(cmd);
		sp.addControlItemAndInfo(new Command("list_loaded", "in"));
		cmd = new Command("loaded list", "out");
		cmd.addParamAndInfo(new Param("list", "text/plain"));
		sp.addControlItemAndInfo(cmd);
		cmd = new Command("read_loaded", "in");
		cmd.addParamAndInfo(new Param("index", "text/plain"));
		sp.addControlItemAndInfo(cmd);
		cmd = new Command("ai", "out");
		cmd.addParamAndInfo(new Param("AssemblyInfo", "text/xml"));
		sp.addControlItemAndInfo(cmd);
		return sp;
	}

	public void start() throws IOException {
		super.start();
		context.getScheduler().scheduleThread(commandThread);
	}

	public void stop() throws IOException {
		for (int i = 0; i < loaded.size(); i++)
			((LoadedAssembly) loaded.get(i)).unload();
		commandThread.terminate();
		super.stop();
	}

	/**
	 * Starts an assembly: its service is announced, and it connects the services it declares and
	 * runs its script.
	 */
	public void loadAssembly(PRDAssemblyVer assemblyVer) {
		try {
			LoadedAssembly la = new LoadedAssembly(assemblyVer);
			loaded.add(la);
			// The node carries the assembly's name. The result of addNodeChild is not checked.
			assembliesNode.addNodeChild(new HgraphNode(assemblyVer.getName()), null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The names of the loaded assemblies, in load order.
	 */
	public String[] getLoadedNames() {
		String[] names = new String[loaded.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((LoadedAssembly) loaded.get(i)).assembly.getName();
		return names;
	}

	private void answer(String id, byte[] data) {
		// The id must be one of the out commands built in createServiceProxy; each has exactly one
		// parameter.
		Command cmd = (Command) getServiceProxy().findItem(id);
		cmd.getParam(0).setData(data);
		cmd.invoke();
	}

	private class CommandThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event event = waitEvent();
				if (!(event instanceof CommandEvent))
					continue;
				Command cmd = ((CommandEvent) event).getCommand();
				try {
					if (cmd.getID().equals("load")) {
						// Decoded as ISO-8859-1, the charset parseAssemblyXML encodes with, so the
						// bytes come through unchanged. For a descriptor, only its first version
						// is loaded.
						XMLRepresentable xml = AssemblyParser.parseAssemblyXML(new String(cmd.getParam(0).getData(), "ISO-8859-1"));
						loadAssembly(xml instanceof PRDAssemblyD ? ((PRDAssemblyD) xml).getPRDAssemblyVer(0) : (PRDAssemblyVer) xml);
					} else if (cmd.getID().equals("list_loaded")) {
						String[] names = getLoadedNames();
						// For example, the names a and b give "0:a\n1:b". Each index is a position
						// in the list read by read_loaded.
						String list = "";
						for (int i = 0; i < names.length; i++)
							list += (i > 0 ? "\n" : "") + i + ":" + names[i];
						answer("loaded list", (names.length == 0 ? "no assemblies" : list).getBytes());
					} else if (cmd.getID().equals("read_loaded")) {
						// A non-numeric index or one out of range throws. The exception is logged
						// below, and no answer is sent.
						int index = Integer.parseInt(new String(cmd.getParam(0).getData()));
						answer("ai", ((LoadedAssembly) loaded.get(index)).assembly.assemblyVer.getXMLData());
					}
				} catch (Exception e) {
					// Every failure is logged with the command's ID, and the thread keeps serving
					// later commands.
					System.err.println("AssemblyManager: " + cmd.getID() + ": " + e);
				}
			}
		}
	}

	/**
	 * A loaded assembly with its service. As the thread that hears about the service's connections,
	 * it hands the proxies of the connected services to the assembly.
	 */
	private class LoadedAssembly extends PalcomPriorityThread {
		Assembly assembly;
		AbstractService service;
		PRDSubList subList;

		LoadedAssembly(PRDAssemblyVer assemblyVer) throws IOException {
			String name = assemblyVer.getName();
			// For example, an assembly named "demo" gives the service "demo service".
			service = new AbstractService(context, name + SERVICE_SUFFIX, true, true, (byte) 49, "P1", false, "1",
					"Assembly " + name);
			assembly = new Assembly(assemblyVer, ((AssemblyDeviceContext) context).getResourceManager(),
					service.getServiceInfo().getLocalSID());
			// The service offers the assembly's own commands, so commands invoked on it reach the
			// script.
			service.setServiceProxy(assembly.getServiceProxy());
			// This thread receives the events for the service's connections. It is scheduled
			// before the service starts.
			service.addServiceProxyListener(this);
			context.getScheduler().scheduleThread(this);
			ArrayList services = new ArrayList();
			services.add(service);
			// The sub-list gets a fresh LocalSID of its own, apart from the service's.
			subList = new PRDSubList(name, "Assembly", context.getNewLocalSID());
			context.addListOfServicesAtDeviceLevel(services, subList);
			// The service is started and announced before the assembly requests its connections.
			service.start();
			assembly.start(context.getScheduler());
		}

		void unload() throws IOException {
			// Connections are ended and the script stopped while the service is still announced.
			assembly.stop();
			service.stop();
			context.removeSubList(subList);
			terminate();
		}

		public void run() {
			while (true) {
				Event event = waitEvent();
				if (event instanceof ServiceProxyEvent) {
					ServiceProxyEvent spe = (ServiceProxyEvent) event;
					// An active event binds the proxy to the script; any other event unbinds it.
					if (spe.isActive())
						assembly.addServiceProxy(spe.getServiceProxy());
					else
						assembly.removeServiceProxy(spe.getServiceProxy());
				}
			}
		}
	}
}
