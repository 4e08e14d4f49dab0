/*
 * Builds the modules of one device in dependency order and wires them to one another. Every
 * registered service is kept in three places at once: the flat services list, the hgraph
 * "services" node, and the PRDServiceList it was added to. Each list is found by its LocalSID
 * string in serviceLists. Every add or remove is announced again through the discovery manager's
 * updateLocalServiceList. The hgraph methods at the end forward to _node.
 */
package ist.palcom.device;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.connections.ConnectionsManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.hgraph.manager.HgraphManager;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.pubsub.PubSubManager;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDSubList;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.resourceAddressing.ResourceAddressingManager;
import ist.palcom.routing.BasicRoutingManager;
import ist.palcom.routing.RoutingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The context of a device that communicates over UDP: it creates and holds the modules of the
 * device, its services and its service lists. It is the root of the device's hgraph, named after
 * the device (its ID until it has a name), with the modules and a "services" node as children.
 */
public class UDPDeviceContext implements DeviceContext {

	/**
	 * Root node named by the device ID string until setName renames it; every IHgraphNode method
	 * of this class delegates to it.
	 */
	protected HgraphNode _node;
	/**
	 * Parent of each service's node; services are removed from it by node name, so two services
	 * with one name would clash here.
	 */
	private IHgraphNode servicesNode = new HgraphNode("services");

	private PalcomScheduler scheduler;
	private PRDDevice deviceInfo;
	private IDeviceIO deviceIO;

	private MediaManager mediaManager;
	private RoutingManager routingManager;
	private CommunicationManager communicationManager;
	private PointToPointManager pointToPointManager;
	private ConnectionsManager connectionsManager;
	private PubSubManager pubSubManager;
	private DiscoveryManager discoveryManager;
	private ResourceManager resourceManager;
	private RemoteConnectManager remoteConnectManager;
	private ResourceAddressingManager resourceAddressingManager;
	private HgraphManager hgraphManager;

	/**
	 * Every service of the device, at device level or in any sub-list, in the order added;
	 * serviceIterator walks this list.
	 */
	private ArrayList services = new ArrayList();
	// key = LocalSID string of the list, value = PRDServiceList
	private HashMap serviceLists = new HashMap();
	/**
	 * Top-level list, whose LocalSID has a null service part; addServiceAtDeviceLevel and
	 * addListOfServicesAtDeviceLevel target it.
	 */
	private PRDServiceList deviceList;
	/**
	 * Starts at 0, so the first new LocalSID string is "1".
	 */
	private int localSIDCounter;
	// key = ServiceID string, value = Integer, the last instance number given
	private HashMap instanceNumbers = new HashMap();

	public UDPDeviceContext(DeviceID deviceID, PalcomScheduler scheduler) {
		// Default media manager built on the same scheduler as the modules.
		this(deviceID, scheduler, new UDPMediaManager(scheduler, null));
	}

	/**
	 * A context whose modules communicate through the given media manager.
	 */
	public UDPDeviceContext(DeviceID deviceID, PalcomScheduler scheduler, MediaManager mediaManager) {
		this.scheduler = scheduler;
		deviceInfo = new PRDDevice(deviceID);
		deviceInfo.setDeviceVersion("1");
		this.mediaManager = mediaManager;
		// Each module is built from ones assigned above it (routing from media, communication from
		// routing, and so on); reordering these lines would hand a null field to a constructor.
		routingManager = new BasicRoutingManager(mediaManager, scheduler);
		communicationManager = new CommunicationManager(scheduler, routingManager);
		communicationManager.setLocalDeviceID(deviceID);
		pointToPointManager = new PointToPointManager(communicationManager);
		connectionsManager = new ConnectionsManager(scheduler, communicationManager);
		pubSubManager = new PubSubManager(scheduler, communicationManager);
		discoveryManager = new DiscoveryManager(scheduler, pointToPointManager, communicationManager, deviceInfo);
		resourceManager = new ResourceManager(scheduler, pointToPointManager, communicationManager, deviceInfo);
		// These two receive this context while it is still being constructed; every manager above
		// is already assigned, but hgraphManager is not yet.
		remoteConnectManager = new RemoteConnectManager(this);
		resourceAddressingManager = new ResourceAddressingManager(this);
		hgraphManager = new HgraphManager(scheduler);

		// Registered and announced empty at once, so services can be added to the device-level
		// list right away.
		deviceList = new PRDServiceList(new LocalSID(deviceID, null));
		serviceLists.put(deviceList.getLocalSID().toString(), deviceList);
		discoveryManager.updateLocalServiceList(deviceList);

		_node = new HgraphNode(deviceID.toString());
		// Only these five become hgraph children; media, routing, point-to-point, pub/sub,
		// discovery and resource managers are not in the graph.
		_node.addNodeChild(hgraphManager, null);
		_node.addNodeChild(communicationManager, null);
		_node.addNodeChild(connectionsManager, null);
		_node.addNodeChild(remoteConnectManager, null);
		_node.addNodeChild(servicesNode, null);
	}

	public PRDDevice getDeviceInfo() {
		return deviceInfo;
	}

	public Iterator serviceIterator() {
		return services.iterator();
	}

	public void setHeartBeatPeriod(long heartBeatPeriod) {
		discoveryManager.setHeartBeatPeriod(heartBeatPeriod);
	}

	/**
	 * Counts per ServiceID string from 1: the first call for a ServiceID gives "1", the next "2";
	 * another ServiceID starts again at "1".
	 */
	public String getNewInstanceNumber(ServiceID serviceID) {
		Integer last = (Integer) instanceNumbers.get(serviceID.toString());
		int number = last == null ? 1 : last.intValue() + 1;
		instanceNumbers.put(serviceID.toString(), new Integer(number));
		return Integer.toString(number);
	}

	/**
	 * Never reset, so within one context each string differs: "1", "2", "3" and on, shared with
	 * getNewLocalSID.
	 */
	public String getNewLocalSIDString() {
		localSIDCounter++;
		return Integer.toString(localSIDCounter);
	}

	public LocalSID getNewLocalSID() {
		return new LocalSID(deviceInfo.getDeviceID(), getNewLocalSIDString());
	}

	/**
	 * Renames both the announced PRDDevice and the hgraph root; the result of setNodeName is
	 * ignored.
	 */
	public void setName(String deviceName) {
		deviceInfo.setName(deviceName);
		_node.setNodeName(deviceName, null);
	}

	public String getName() {
		return deviceInfo.getName();
	}

	public void setDeviceIO(IDeviceIO deviceIO) {
		this.deviceIO = deviceIO;
	}

	public IDeviceIO getDeviceIO() {
		return deviceIO;
	}

	public void addServiceAtDeviceLevel(Service service) {
		addServiceToList(service, deviceList.getLocalSID());
	}

	/**
	 * localSID must name a list already in serviceLists, either the device list or a sub-list made
	 * by addListOfServicesToList; the lookup uses its string form.
	 */
	public void addServiceToList(Service serviceToAdd, LocalSID localSID) {
		PRDServiceList list = (PRDServiceList) serviceLists.get(localSID.toString());
		services.add(serviceToAdd);
		servicesNode.addNodeChild(serviceToAdd, null);
		list.addPRDService(serviceToAdd.getServiceInfo());
		// The whole list is announced again after each single addition.
		discoveryManager.updateLocalServiceList(list);
	}

	public void addListOfServicesAtDeviceLevel(ArrayList services, PRDSubList superList) {
		addListOfServicesToList(deviceList.getLocalSID(), services, superList);
	}

	/**
	 * The sub-list is announced as an item of the list given by localSID, and its services in a
	 * list of their own, named by the sub-list's LocalSID.
	 */
	public void addListOfServicesToList(LocalSID localSID, ArrayList services, PRDSubList superList) {
		PRDServiceList list = (PRDServiceList) serviceLists.get(localSID.toString());
		// The sub-list's own list takes the PRDSubList's listLocalSID, which is the key
		// removeSubList later looks up.
		PRDServiceList subList = new PRDServiceList(superList.getListLocalSID());
		serviceLists.put(subList.getLocalSID().toString(), subList);
		for (int i = 0; i < services.size(); i++) {
			Service service = (Service) services.get(i);
			this.services.add(service);
			servicesNode.addNodeChild(service, null);
			subList.addPRDService(service.getServiceInfo());
		}
		// The sub-list's contents are announced before the parent list gains the item that points
		// to them.
		discoveryManager.updateLocalServiceList(subList);
		list.addPRDServiceListItem(superList);
		discoveryManager.updateLocalServiceList(list);
	}

	public void removeService(Service service) {
		// The PRDService's grandparent is its PRDServiceList; it has to be read before remove()
		// detaches the service.
		PRDServiceList list = (PRDServiceList) service.getServiceInfo().getParent().getParent();
		service.getServiceInfo().remove();
		services.remove(service);
		// Removed by node name from the hgraph.
		servicesNode.removeNodeChild(service.getNodeName(), null);
		discoveryManager.updateLocalServiceList(list);
	}

	/**
	 * Removes the sub-list from the list that holds it, with the services in it; the sub-list's
	 * own list is then announced empty.
	 */
	public void removeSubList(PRDSubList superList) {
		// Read before superList.remove() detaches the item from its parent.
		PRDServiceList list = (PRDServiceList) superList.getParent().getParent();
		PRDServiceList subList = (PRDServiceList) serviceLists.remove(superList.getListLocalSID().toString());
		superList.remove();
		discoveryManager.updateLocalServiceList(list);
		// subList is null when its listLocalSID was never registered; then only the item is taken
		// out of the parent list.
		if (subList != null) {
			// Walks backwards so remove(i) skips nothing. Services whose info has no parent are
			// passed over.
			for (int i = services.size() - 1; i >= 0; i--) {
				Service service = (Service) services.get(i);
				if (service.getServiceInfo().getParent() != null
						&& service.getServiceInfo().getParent().getParent() == subList) {
					services.remove(i);
					servicesNode.removeNodeChild(service.getNodeName(), null);
				}
			}
			// Announces a new, empty list under the same LocalSID, so receivers see the sub-list
			// emptied; subList itself keeps its PRDService entries.
			discoveryManager.updateLocalServiceList(new PRDServiceList(subList.getLocalSID()));
		}
	}

	public PalcomScheduler getScheduler() {
		return scheduler;
	}

	public MediaManager getMediaManager() {
		return mediaManager;
	}

	public PointToPointManager getPointToPointManager() {
		return pointToPointManager;
	}

	public ConnectionsManager getConnectionsManager() {
		return connectionsManager;
	}

	public PubSubManager getPubSubManager() {
		return pubSubManager;
	}

	public DiscoveryManager getDiscoveryManager() {
		return discoveryManager;
	}

	public ResourceManager getResourceManager2() {
		return resourceManager;
	}

	public RemoteConnectManager getRemoteConnectManager() {
		return remoteConnectManager;
	}

	public CommunicationManager getCommunicationManager() {
		return communicationManager;
	}

	public RoutingManager getRoutingManager() {
		return routingManager;
	}

	public HgraphManager getHgraphManager() {
		return hgraphManager;
	}

	public ResourceAddressingManager getResourceAddressingManager() {
		return resourceAddressingManager;
	}

	/**
	 * Methods from here on forward to _node and return its results, such as status codes,
	 * unchanged.
	 */
	public String getNodeName() {
		return _node.getNodeName();
	}

	public int setNodeName(String name, Path callerPath) {
		return _node.setNodeName(name, callerPath);
	}

	public Path getPath() {
		return _node.getPath();
	}

	public void updatePath() {
		_node.updatePath();
	}

	public boolean hasChildNamed(String name) {
		return _node.hasChildNamed(name);
	}

	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}

	public int removeNodeChild(String name, Path callerPath) {
		return _node.removeNodeChild(name, callerPath);
	}

	public String toXML() {
		return _node.toXML();
	}

	public String toXMLFull() {
		return _node.toXMLFull();
	}

	public String toXMLRecursively() {
		return _node.toXMLRecursively();
	}

	public String toXMLFullRecursively() {
		return _node.toXMLFullRecursively();
	}

	public int setNodeParent(IHgraphNode newParent, Path callerPath) {
		return _node.setNodeParent(newParent, callerPath);
	}

	public int addNodeChild(IHgraphNode node, Path callerPath) {
		return _node.addNodeChild(node, callerPath);
	}

	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}

	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}

	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}

	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}

	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}
}
