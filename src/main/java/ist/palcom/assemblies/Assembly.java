package ist.palcom.assemblies;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.AbstractResourceAddress;
import ist.palcom.resource.descriptor.Action;
import ist.palcom.resource.descriptor.ActionWithParams;
import ist.palcom.resource.descriptor.AssignAction;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.ConnectionDeclList;
import ist.palcom.resource.descriptor.DeviceAddress;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceDeclList;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.EventHandlerList;
import ist.palcom.resource.descriptor.InvokeAction;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.SendMessageAction;
import ist.palcom.resource.descriptor.ServiceAddress;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.ServiceExp;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.ServiceUse;
import ist.palcom.resource.descriptor.ThisService;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A loaded assembly at run time. It binds the services its script declares through the resource
 * manager of its device, and runs the event-handler script: when a command arrives from a bound
 * service (or at the assembly's own service), the clauses for that command send, invoke or assign
 * as they say. The assembly's own service ("this") has the commands of the version's service
 * description; the device announces it under the assembly's <code>LocalSID</code>.
 */
public class Assembly {

	/** The version of the assembly that runs. */
	public PRDAssemblyVer assemblyVer;

	private IResourceManager resourceManager;
	private LocalSID localSID;
	private ServiceProxy serviceProxy;
	// key = local name of a declared service, value = its ServiceProxy once connected
	private HashMap proxies = new HashMap();
	/**
	 * Created as a field so that it already exists when the constructor registers it with the own
	 * service's proxy.
	 */
	private PalcomThread scriptThread = new ScriptThread();

	/**
	 * @param assemblyVer the version to run
	 * @param resourceManager finds and connects the declared services
	 * @param localSID the <code>LocalSID</code> of the assembly's own service
	 */
	public Assembly(PRDAssemblyVer assemblyVer, IResourceManager resourceManager, LocalSID localSID) {
		this.assemblyVer = assemblyVer;
		this.resourceManager = resourceManager;
		this.localSID = localSID;
		// Without a service description, the own service is a proxy that has only the assembly's
		// name and no commands.
		if (assemblyVer.hasPRDServiceFMDescription())
			serviceProxy = (ServiceProxy) assemblyVer.getPRDServiceFMDescription().createInstance();
		else
			serviceProxy = new ServiceProxy(assemblyVer.getName());
		// Commands invoked at the assembly's own service reach the script thread, where clauses on
		// ThisService handle them.
		serviceProxy.addInCommandReceiver(scriptThread);
	}

	public String getName() {
		return assemblyVer.getName();
	}

	public LocalSID getLocalSID() {
		return localSID;
	}

	/**
	 * The proxy of the assembly's own service.
	 */
	public ServiceProxy getServiceProxy() {
		return serviceProxy;
	}

	/**
	 * Starts the script and requests the declared connections.
	 */
	public void start(PalcomScheduler scheduler) {
		// The script thread is scheduled before any connection is requested.
		scheduler.scheduleThread(scriptThread);
		// Devices declared without an address get this device's ID before the connections are
		// requested.
		setThisReferencesToDeviceID();
		ConnectionDeclList connections = assemblyVer.getConnections();
		for (int i = 0; i < connections.getNumConnectionDecl(); i++)
			doRequestConnection(connections.getConnectionDecl(i));
	}

	/**
	 * Ends the declared connections and the script.
	 */
	public void stop() {
		ConnectionDeclList connections = assemblyVer.getConnections();
		for (int i = 0; i < connections.getNumConnectionDecl(); i++)
			doRequestDisconnection(connections.getConnectionDecl(i));
		scriptThread.terminate();
	}

	/**
	 * A device declared without an address is the device the assembly runs on.
	 */
	public void setThisReferencesToDeviceID() {
		DeviceDeclList devices = assemblyVer.getDevices();
		for (int i = 0; i < devices.getNumDeviceDecl(); i++) {
			DeviceDecl dd = devices.getDeviceDecl(i);
			DeviceAddress da = dd.getDeviceAddress();
			// Covers all three cases: no address, an address without a device, and a device
			// without an ID.
			if (da == null || da.getPRDDevice() == null || da.getPRDDevice().getDeviceID() == null)
				dd.setDeviceAddress(new DeviceAddress(localSID.getDeviceID()));
		}
	}

	public void doRequestConnection(ConnectionDecl cd) {
		LocalSID provider = declaredLocalSID(cd.getProvider());
		LocalSID customer = declaredLocalSID(cd.getCustomer());
		// A connection with an end that has no LocalSID is reported and skipped. The remaining
		// connections are still requested.
		if (provider == null || customer == null)
			System.err.println("Assembly " + getName() + ": no address to connect " + cd.getAssemblyLabel());
		else
			resourceManager.requestConnection(provider, customer);
	}

	public void doRequestDisconnection(ConnectionDecl cd) {
		LocalSID provider = declaredLocalSID(cd.getProvider());
		LocalSID customer = declaredLocalSID(cd.getCustomer());
		// Ends that were skipped on connect are skipped here without a report.
		if (provider != null && customer != null)
			resourceManager.requestDisconnection(provider, customer);
	}

	/**
	 * Binds the proxy of a connected service to the declarations that name it; its commands then
	 * reach the script.
	 */
	public void addServiceProxy(ServiceProxy sp) {
		// Read before binding, so the script is added as an out-command receiver only on the
		// proxy's first binding. Later calls for the same proxy do not register the script twice.
		boolean known = isBound(sp);
		ServiceDeclList services = assemblyVer.getServices();
		for (int i = 0; i < services.getNumServiceDecl(); i++) {
			ServiceDecl sd = services.getServiceDecl(i);
			ServiceAddress sa = sd.getServiceAddr();
			LocalSID declared = sa == null ? null : sa.tryGetLocalSID();
			// lookupService returns null while the service is unknown, and equals(null) is false,
			// so such declarations stay unbound. One proxy can match several declarations.
			if (declared != null && sp.getLocalSID().equals(resourceManager.lookupService(declared)))
				proxies.put(sd.getLocalName().getID(), sp);
		}
		if (!known && isBound(sp))
			sp.addOutCommandReceiver(scriptThread);
	}

	/**
	 * Unbinds the proxy of a service whose connection has ended.
	 */
	public void removeServiceProxy(ServiceProxy sp) {
		// Removes every local name bound to this proxy, not just the first.
		for (Iterator i = proxies.values().iterator(); i.hasNext();)
			if (i.next() == sp)
				i.remove();
	}

	// Proxies are told apart by identity: those of two services with the same commands are equal.
	private boolean isBound(ServiceProxy sp) {
		for (Iterator i = proxies.values().iterator(); i.hasNext();)
			if (i.next() == sp)
				return true;
		return false;
	}

	private LocalSID declaredLocalSID(ServiceExp exp) {
		// "this" is the assembly's own service, whatever address it is given.
		if (exp instanceof ThisService)
			return localSID;
		AbstractResourceAddress address = exp.getServiceAddress();
		// Null when the expression has no address, or the address gives no LocalSID.
		return address == null ? null : address.tryGetLocalSID();
	}

	private ServiceProxy proxyFor(ServiceExp exp) {
		if (exp instanceof ThisService)
			return serviceProxy;
		if (exp instanceof ServiceUse)
			return (ServiceProxy) proxies.get(((ServiceUse) exp).getIdentifier().getID());
		// Any other service expression has no proxy; send reports actions aimed at it.
		return null;
	}

	/**
	 * Runs the clauses for the command of the event, when it came from the service they name.
	 */
	void handle(CommandEvent event) {
		Command command = event.getCommand();
		EventHandlerList handlers = assemblyVer.getEventHandlerScript().getEventHandlers();
		for (int i = 0; i < handlers.getNumEventHandlerClause(); i++) {
			EventHandlerClause clause = handlers.getEventHandlerClause(i);
			// The source is compared by identity with the bound proxy. Every matching clause runs,
			// in script order, and its actions run in order.
			if (command.getID().equals(clause.getCommandName()) && proxyFor(clause.getServiceExp()) == event.getSource()) {
				for (int j = 0; j < clause.getNumAction(); j++)
					run(clause.getAction(j), event);
			}
		}
	}

	private void run(Action action, CommandEvent event) {
		if (action instanceof AssignAction) {
			AssignAction assign = (AssignAction) action;
			// The variable's value is shared by later actions and clauses that read it.
			assign.getVariableUse().getDecl().value = assign.getParamUse().getValue(event);
		} else if (action instanceof SendMessageAction) {
			send(proxyFor(((SendMessageAction) action).getServiceExp()), (ActionWithParams) action, event);
		} else if (action instanceof InvokeAction) {
			// An InvokeAction always targets the assembly's own service, whatever it names.
			send(serviceProxy, (ActionWithParams) action, event);
		} else {
			System.err.println("Assembly " + getName() + ": cannot run " + action.getAssemblyLabel());
		}
	}

	/**
	 * Invokes the action's command on the proxy, its parameters in order from the action's values.
	 */
	private void send(ServiceProxy target, ActionWithParams action, CommandEvent event) {
		// A missing target and an unknown command are both reported, and nothing is invoked.
		Command command = target == null ? null : (Command) target.findItem(action.getCommand());
		if (command == null) {
			System.err.println("Assembly " + getName() + ": no command for " + action.getAssemblyLabel());
			return;
		}
		// Stops at the shorter list. For example, 3 values for a 2-parameter command set 2
		// parameters. Parameters beyond the values keep their previous data.
		for (int i = 0; i < action.getNumParamValue() && i < command.getNumParam(); i++)
			command.getParam(i).setData(action.getParamValue(i).getValue(event));
		command.invoke();
	}

	private class ScriptThread extends PalcomPriorityThread {
		public void run() {
			// Loops until terminated. Events that are not commands are ignored.
			while (true) {
				Event event = waitEvent();
				if (event instanceof CommandEvent)
					handle((CommandEvent) event);
			}
		}
	}
}
