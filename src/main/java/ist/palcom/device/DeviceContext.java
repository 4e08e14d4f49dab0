package ist.palcom.device;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.connections.ConnectionsManager;
import ist.palcom.discovery.DiscoveryManager;
import ist.palcom.hgraph.IHgraphNode;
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
 * This interface defines what a context of a device is.
 */
public interface DeviceContext extends IHgraphNode {

	/** 
	 * Returns the <code>PRDDevice</code> information of this device.
	 *
	 * @return a <code>PRDDevice</code> object representing this device
	 */
	public PRDDevice getDeviceInfo();

	/** 
	 * Returns an iterator over the <code>Service</code> objects implemented by this device.
	 *
	 * @return	the iterator
	 */
	public Iterator serviceIterator();

	/**
	 * Sets the interval between heartbeat messages sent trough discovery.  
	 *
	 * @param	heartBeatPeriod	a period in milliseconds.
	 */
	public void setHeartBeatPeriod(long heartBeatPeriod);

	/** 
	 * Returns a new instance number string related to the given <code>ServiceID</code>.
	 *
	 * @param	serviceID	a <code>ServiceID</code> object
	 * @return a new instance number string
	 */
	public String getNewInstanceNumber(ServiceID serviceID);

	/** 
	 * Returns a new string to be used for <code>LocalSID</code> s, 
	 * that in <code>PalCom</code> are used to identify service instances.
	 *
	 * @return	a new <code>LocalSID</code> string
	 * @see	#getNewLocalSID()
	 */
	public String getNewLocalSIDString();

	/**
	 * Returns a new <code>LocalSID</code> object.
	 */
	public LocalSID getNewLocalSID();

	/**
	 * Sets the friendly name of the device.
	 * @param deviceName the device name
	 */
	public void setName(String deviceName);

	/**
	 * Gets the friendly name of the device.
	 */
	public String getName();

	/**
	 * Sets the device interface used to access the device.
	 */
	public void setDeviceIO(IDeviceIO deviceIO);

	/**
	 * Gets the device interface used to access the device.
	 */
	public IDeviceIO getDeviceIO();

	/**
	 * Creates a new sublist for a service and adds it to the device list.
	 */
	public void addServiceAtDeviceLevel(Service service);

	/**
	 * Creates a new sublist for a service and adds it to the sublist of another service.
	 */
	public void addServiceToList(Service serviceToAdd, LocalSID localSID);

	/**
	 * Creates new sublists for a number of services all contained within the same super sublist 
	 * <code>superList</code> and adds it to the device list.
	 */
	public void addListOfServicesAtDeviceLevel(ArrayList services,
		PRDSubList superList);

	/**
	 * Creates new sublists for a number of services all contained within the same super sublist 
	 * <code>superList</code> and adds it to the sublist specified by <code>localSID</code>.
	 */
	public void addListOfServicesToList(LocalSID localSID,
		ArrayList services, PRDSubList superList);

	/**
	 * Removes the sublist of a service from the device list.
	 */
	public void removeService(Service service);

	/**
	 * Removes a sublist (with all eventual contained sublists) from the device list.
	 */
	public void removeSubList(PRDSubList superList);

	//modules
	public PalcomScheduler getScheduler();

	/**
	 * Used by the connect helpers in this package as the base of their monitors and to schedule
	 * their helper threads.
	 */
	public MediaManager getMediaManager();

	/**
	 * RemoteConnectManager receives remote connect requests through this manager. It also sends
	 * each request to the target device's remote connect selector.
	 */
	public PointToPointManager getPointToPointManager();

	public ConnectionsManager getConnectionsManager();

	public PubSubManager getPubSubManager();

	/**
	 * Gets the DiscoveryManager of this device context
	 */
	public DiscoveryManager getDiscoveryManager();
	
	/**
	 * The connect helpers register here to receive PRDConnection info events. RemoteConnectManager
	 * registers here to receive PRDDevice info events.
	 */
	public ResourceManager getResourceManager2();

	/**
	 * RemoteConnectHelper sends its first RemoteConnect request through this manager and every
	 * periodic resend as well.
	 */
	public RemoteConnectManager getRemoteConnectManager();

	public CommunicationManager getCommunicationManager();

	/**
	 * No caller in this package uses the routing manager.
	 */
	public RoutingManager getRoutingManager();
	
	public HgraphManager getHgraphManager();

	/**
	 * Gets the ResourceAddressingManager of this device context
	 */
	public ResourceAddressingManager getResourceAddressingManager();
	
}
