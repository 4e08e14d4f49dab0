/*
 * Wraps a DeviceContext given at construction and forwards every DeviceContext method to it
 * unchanged. The device's services, scheduler, managers, hgraph node and XML therefore stay those
 * of the wrapped context. Its only state of its own is the two assembly fields. Both start as null
 * and are filled through their setters once the device is initialised. Code that casts a device's
 * context to this class, as the assembly manager does for each loaded assembly, depends on the
 * resource manager having been set before that point.
 */
package ist.palcom.assemblies;

import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.communication.CommunicationManager;
import ist.palcom.connections.ConnectionsManager;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.IDeviceIO;
import ist.palcom.device.RemoteConnectManager;
import ist.palcom.device.Service;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.hgraph.manager.HgraphManager;
import ist.palcom.mal.MediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.pubsub.PubSubManager;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDSubList;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.resourceAddressing.ResourceAddressingManager;
import ist.palcom.routing.RoutingManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The context of a device that runs assemblies: another device context that also holds the
 * resource manager and the assembly manager of the assemblies.
 */
public class AssemblyDeviceContext implements DeviceContext {

	/**
	 * The wrapped context that every forwarding method below calls. The constructor does not check
	 * it, so a null here makes each of those calls fail with NullPointerException.
	 */
	private DeviceContext context;
	/**
	 * Stays null until setResourceManager is called. Assembly keeps the reference it is given at
	 * construction, so setting a new one later does not reach assemblies already built.
	 */
	private IResourceManager resourceManager;
	private AssemblyManager assemblyManager;

	/**
	 * Takes no managers; the resource manager and the assembly manager must both be set afterwards
	 * through their setters.
	 */
	public AssemblyDeviceContext(DeviceContext context) {
		this.context = context;
	}

	public void setResourceManager(IResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	/**
	 * Returns the assembly-side IResourceManager set here, not the device's ResourceManager that
	 * getResourceManager2 forwards from the wrapped context; the two may be different objects.
	 */
	public IResourceManager getResourceManager() {
		return resourceManager;
	}

	public void setAssemblyManager(AssemblyManager assemblyManager) {
		this.assemblyManager = assemblyManager;
	}

	public AssemblyManager getAssemblyManager() {
		return assemblyManager;
	}

	public PRDDevice getDeviceInfo() {
		return context.getDeviceInfo();
	}

	public Iterator serviceIterator() {
		return context.serviceIterator();
	}

	public void setHeartBeatPeriod(long heartBeatPeriod) {
		context.setHeartBeatPeriod(heartBeatPeriod);
	}

	public String getNewInstanceNumber(ServiceID serviceID) {
		return context.getNewInstanceNumber(serviceID);
	}

	public String getNewLocalSIDString() {
		return context.getNewLocalSIDString();
	}

	/**
	 * Forwarded, so LocalSIDs drawn through this wrapper come from the wrapped context itself, as
	 * the sub-list IDs of loaded assemblies do.
	 */
	public LocalSID getNewLocalSID() {
		return context.getNewLocalSID();
	}

	public void setName(String deviceName) {
		context.setName(deviceName);
	}

	public String getName() {
		return context.getName();
	}

	public void setDeviceIO(IDeviceIO deviceIO) {
		context.setDeviceIO(deviceIO);
	}

	public IDeviceIO getDeviceIO() {
		return context.getDeviceIO();
	}

	/**
	 * Services added through the wrapper go into the wrapped context, so serviceIterator lists
	 * them as well.
	 */
	public void addServiceAtDeviceLevel(Service service) {
		context.addServiceAtDeviceLevel(service);
	}

	public void addServiceToList(Service serviceToAdd, LocalSID localSID) {
		context.addServiceToList(serviceToAdd, localSID);
	}

	/**
	 * The assembly manager announces each loaded assembly through this method, with a sub-list
	 * that removeSubList later takes away again.
	 */
	public void addListOfServicesAtDeviceLevel(ArrayList services, PRDSubList superList) {
		context.addListOfServicesAtDeviceLevel(services, superList);
	}

	public void addListOfServicesToList(LocalSID localSID, ArrayList services, PRDSubList superList) {
		context.addListOfServicesToList(localSID, services, superList);
	}

	public void removeService(Service service) {
		context.removeService(service);
	}

	public void removeSubList(PRDSubList superList) {
		context.removeSubList(superList);
	}

	/**
	 * Returns the wrapped context's scheduler, on which the assembly manager schedules its command
	 * thread, each loaded assembly and each assembly's script thread.
	 */
	public PalcomScheduler getScheduler() {
		return context.getScheduler();
	}

	public MediaManager getMediaManager() {
		return context.getMediaManager();
	}

	public PointToPointManager getPointToPointManager() {
		return context.getPointToPointManager();
	}

	public ConnectionsManager getConnectionsManager() {
		return context.getConnectionsManager();
	}

	public PubSubManager getPubSubManager() {
		return context.getPubSubManager();
	}

	public DiscoveryManager getDiscoveryManager() {
		return context.getDiscoveryManager();
	}

	public ResourceManager getResourceManager2() {
		return context.getResourceManager2();
	}

	public RemoteConnectManager getRemoteConnectManager() {
		return context.getRemoteConnectManager();
	}

	public CommunicationManager getCommunicationManager() {
		return context.getCommunicationManager();
	}

	public RoutingManager getRoutingManager() {
		return context.getRoutingManager();
	}

	public HgraphManager getHgraphManager() {
		return context.getHgraphManager();
	}

	public ResourceAddressingManager getResourceAddressingManager() {
		return context.getResourceAddressingManager();
	}

	public String getNodeName() {
		return context.getNodeName();
	}

	/**
	 * The int result of the wrapped context is passed through unchanged; no result codes are added
	 * or translated here.
	 */
	public int setNodeName(String name, Path callerPath) {
		return context.setNodeName(name, callerPath);
	}

	public Path getPath() {
		return context.getPath();
	}

	public void updatePath() {
		context.updatePath();
	}

	public IHgraphNode getNodeParent() {
		return context.getNodeParent();
	}

	public int setNodeParent(IHgraphNode parent, Path callerPath) {
		return context.setNodeParent(parent, callerPath);
	}

	public Iterator getChildIterator() {
		return context.getChildIterator();
	}

	public int addNodeChild(IHgraphNode child, Path callerPath) {
		return context.addNodeChild(child, callerPath);
	}

	public int removeNodeChild(String name, Path callerPath) {
		return context.removeNodeChild(name, callerPath);
	}

	public boolean hasChildNamed(String name) {
		return context.hasChildNamed(name);
	}

	public boolean isAncestorOf(IHgraphNode node) {
		return context.isAncestorOf(node);
	}

	public SiblingFunc getSiblingFunc() {
		return context.getSiblingFunc();
	}

	public ValueFunc getValueFunc() {
		return context.getValueFunc();
	}

	public FuncFunc getFuncFunc() {
		return context.getFuncFunc();
	}

	/**
	 * The XML comes entirely from the wrapped context, so the resource manager and assembly
	 * manager held here do not appear in it.
	 */
	public String toXML() {
		return context.toXML();
	}

	public String toXMLFull() {
		return context.toXMLFull();
	}

	public String toXMLRecursively() {
		return context.toXMLRecursively();
	}

	public String toXMLFullRecursively() {
		return context.toXMLFullRecursively();
	}
}
