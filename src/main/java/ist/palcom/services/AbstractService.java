package ist.palcom.services;

import ist.palcom.collections.LinearMap;
import ist.palcom.collections.LinearSet;
import ist.palcom.connections.Connection;
import ist.palcom.connections.ConnectionEvent;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.Service;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.discovery.SelectorEvent;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ControlItem;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.xml.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class AbstractService can be used as a super class for implementations of
 * code service. The class takes care of the infrastructure regarding
 * connections between the service and service proxies.
 */
public class AbstractService implements Service
{
	
	/** The device context of the service. */
	protected final DeviceContext context;

	/** The PRDService object for this service. */
	protected final PRDService info;

	/** The unique identifier of this service within its device. */
	protected ServiceInstanceID siid;

	/**
	 * A <code>Selector</code> for accepting connections from clients.
	 * A value of <code>null</code> entails that a selector has not been
	 * registered.
	 */
	private Selector selector;

	/** The service proxy attached to the service. */
	private ServiceProxy serviceProxy;

	/** Monitor for the currently connected service proxies. */
	private ServiceProxyMonitor remoteServiceProxies;

	/** The service event loop thread. */
	private ServiceThread serviceThread;

	/** The currently existing connections. */
	protected ConnectionsMonitor connectionsMonitor;

	/** A factory for producing parsed control items. */
	private ControlItemFactory itemFactory;

	/** Tells whether the service is active or not. */
	private boolean active;

	/**
	 * Mapping <code>String</code> representation of <code>LocalSelector</code>s to their corresponding service'
	 * <code>LocalSID</code>s, among with those for which a connection exist
	 * (could be either from the client or to the client).
	 */
	private LinearMap serviceLocalSIDs;

	/**
	 * The set of <code>LocalSID</code>s for the services to which this service
	 * is currently connected to.
	 */
	private LinearSet existingConnections;

	/**
	 * The hierarchical graph node used to organize this service in the device
	 * resource structure.
	 */
	protected HgraphNode _node;

	/**
	 * Creates a new abstract service attached to the specified service proxy.
	 * 
	 * @param context
	 *            the device context of this service.
	 * @param serviceName
	 *            the service name.
	 * @param hasDesc
	 *            does this service have a service description.
	 * @param remoteConnect
	 *            can a client from another device connect to us.
	 * @param comCharClass
	 *            communication characteristics class.
	 * @param comProtocolName
	 *            name of communication protocol in BNF compliant alphanumeric
	 *            strings.
	 * @param portReliability
	 *            representing the expected reliability of communication between
	 *            connected devices.
	 * @param userReadableVersionName
	 *            a user readable version name.
	 * @param userReadableHelpText
	 *            a user readable help text describing the service.
	 * @param sp
	 *            the service proxy for the service.
	 * @param localSID
	 *            the unique <code>LocalSID</code> of the service.
	 */
	public AbstractService(DeviceContext context, String serviceName, boolean hasDesc, boolean remoteConnect,
			byte comCharClass, String comProtocolName, boolean portReliability, String userReadableVersionName,
			String userReadableHelpText, ServiceProxy sp, LocalSID localSID) throws IOException
	{
		// The proxy is attached only after the delegated constructor has created serviceThread and
		// info, which setServiceProxy uses.
		this(context, serviceName, hasDesc, remoteConnect, comCharClass, comProtocolName, portReliability,
				userReadableVersionName, userReadableHelpText, localSID);

		setServiceProxy(sp);
	}

	/**
	 * Creates a service.
	 * 
	 * @param context
	 *            the device context of this service.
	 * @param serviceName
	 *            the service name.
	 * @param hasDesc
	 *            does this service have a service description.
	 * @param remoteConnect
	 *            can a client from another device connect to us.
	 * @param comCharClass
	 *            communication characteristics class.
	 * @param comProtocolName
	 *            name of communication protocol in BNF compliant alphanumeric
	 *            strings.
	 * @param portReliability
	 *            representing the expected reliability of communication between
	 *            connected devices
	 * @param userReadableVersionName
	 *            a user readable version name.
	 * @param userReadableHelpText
	 *            a user readable help text describing the service.
	 */
	public AbstractService(DeviceContext context, String serviceName, boolean hasDesc, boolean remoteConnect,
			byte comCharClass, String comProtocolName, boolean portReliability, String userReadableVersionName,
			String userReadableHelpText) throws IOException
	{
		// Without an explicit LocalSID, one is generated from this device's ID and a fresh local
		// string from the context.
		this(context, serviceName, hasDesc, remoteConnect, comCharClass, comProtocolName, portReliability,
				userReadableVersionName, userReadableHelpText, new LocalSID(context.getDeviceInfo().getDeviceID(),
						context.getNewLocalSIDString()));
	}

	/**
	 * Creates a service.
	 * 
	 * @param context
	 *            the device context of this service.
	 * @param aName
	 *            the service name.
	 * @param aHasDesc
	 *            does this service have a service description.
	 * @param aMayRemConn
	 *            can a client from another device connect to us.
	 * @param commCharClass
	 *            communication characteristics class.
	 * @param comProtocolName
	 *            name of communication protocol in BNF compliant alphanumeric
	 *            strings.
	 * @param portReliability
	 *            representing the expected reliability of communication between
	 *            connected devices
	 * @param userReadableVersionName
	 *            a user readable version name.
	 * @param userReadableHelpText
	 *            a user readable help text describing the service.
	 * @param sp
	 *            the service proxy used for this service.
	 */
	public AbstractService(DeviceContext context, String aName, boolean aHasDesc, boolean aMayRemConn,
			byte commCharClass, String comProtocolName, boolean portReliability, String userReadableVersionName,
			String userReadableHelpText, ServiceProxy sp) throws IOException
	{
		this(context, aName, aHasDesc, aMayRemConn, commCharClass, comProtocolName, portReliability,
				userReadableVersionName, userReadableHelpText);
		setServiceProxy(sp);
	}

	/**
	 * Assembles a service, setting the name, and whether it has a description.
	 * 
	 * @param context
	 *            the device context of this service.
	 * @param aName
	 *            the service name.
	 * @param aHasDesc
	 *            does this service have a service description.
	 * @param aMayRemConn
	 *            can a client from another device connect to us.
	 * @param commCharClass
	 *            communication characteristics class.
	 * @param comProtocolName
	 *            name of communication protocol in BNF compliant alphanumeric
	 *            strings.
	 * @param portReliability
	 *            representing the expected reliability of communication between
	 *            connected devices
	 * @param userReadableVersionName
	 *            a user readable version name.
	 * @param userReadableHelpText
	 *            a user readable help text describing the service.
	 * @param localSID
	 *            a service locally unique identifier.
	 */
	public AbstractService(DeviceContext context, String aName, boolean aHasDesc, boolean aMayRemConn,
			byte commCharClass, String comProtocolName, boolean portReliability, String userReadableVersionName,
			String userReadableHelpText, LocalSID localSID) throws IOException
	{
		this.context = context;
		active = false;
		itemFactory = new ControlItemFactory();
		info = new PRDService(aName, localSID, commCharClass, aHasDesc, aMayRemConn, comProtocolName, portReliability,
				userReadableVersionName, userReadableHelpText);
		selector = null;
		connectionsMonitor = new ConnectionsMonitor();
		serviceThread = new ServiceThread();
		remoteServiceProxies = new ServiceProxyMonitor(context.getScheduler());
		serviceLocalSIDs = new LinearMap();
		existingConnections = new LinearSet();
		_node = new HgraphNode(aName);
	}

	public PRDService getServiceInfo()
	{
		return info;
	}

	public Selector getSelector()
	{
		return selector;
	}

	/**
	 * Sets the locally unique identifier of this service.
	 * 
	 * @param localSID
	 *            the identifier.
	 */
	public void setLocalSID(LocalSID localSID)
	{
		// The LocalSID may only be set when none exists yet.
		if (info.getLocalSID() != null)
			throw new IllegalStateException("The LocalSID of a service cannot be set twice.");
		info.setLocalSID(localSID);
	}

	public void setServiceInstanceID(ServiceInstanceID instanceID)
	{
		this.siid = instanceID;
		context.getDiscoveryManager().updateLocalServiceInstanceID(info.getLocalSID(), instanceID);
	}

	public ServiceID getServiceID()
	{
		// Subclasses must override this; the base class has no service ID.
		throw new Error("AbstractService.getServiceID must be overridden");
	}

	public ServiceInstanceID getServiceInstanceID()
	{
		return siid;
	}

	/**
	 * Allows the service to set its status.
	 * 
	 * @param status
	 *            the service status.
	 * @param userReadableStatus
	 *            the service customized user readable status message.
	 */
	public void setStatus(byte status, String userReadableStatus)
	{
		context.getDiscoveryManager().updateServiceStatus(info.getLocalSID(), status, userReadableStatus);
	}

	public void setName(String name)
	{
				info.setName(name);
	}

	/**
	 * Starts the service (opens the connections manager service).
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException
	{
		// The thread is scheduled before listening starts, because startListening2 directs
		// incoming connections to it.
		context.getScheduler().scheduleThread(serviceThread);
		// The selector is obtained only once and then kept in the field.
		if (selector == null)
		{
			selector = context.getConnectionsManager().startListening2(serviceThread);
		}
		// Device reports reach the service thread, which closes the connections of a device gone.
		context.getResourceManager2().updatePRDDeviceReceiver(serviceThread);
		// Publishing the selector requires a LocalSID; the active flag keeps repeated start()
		// calls from publishing it again.
		if (!active)
		{
			if (info.getLocalSID() == null)
			{
				throw new IllegalStateException();
			}
			context.getDiscoveryManager().updateLocalSelector(info.getLocalSID(), selector);
			active = true;
		}
		
		if (serviceProxy != null)
		{
		}
	}

	/**
	 * Stops the service, closing its connections.
	 * 
	 * @throws IOException
	 */
	public void stop() throws IOException
	{
		// Listening stops and the selector is withdrawn from discovery before connections are
		// closed and the event thread is terminated.
		if (selector != null)
		{
			context.getConnectionsManager().stopListening(selector);
			selector = null;
		}
		active = false;
		context.getDiscoveryManager().removeLocalSelector(info.getLocalSID());

		// Closing works on a copy of the connections taken under the monitor, so removals during
		// the loop do not disturb it.
		Connection[] connections = connectionsMonitor.getConnections();
		for (int i = 0; i < connections.length; i++)
		{
			connections[i].close();
		}
		serviceThread.terminate();
	}

	public void setServiceProxy(ServiceProxy proxy)
	{
		this.serviceProxy = proxy;
		// Passing null only clears the field; the published description and hasDesc flag stay as
		// they were.
		if (proxy != null)
		{
			// The proxy's outgoing commands reach this service's thread as CommandEvents.
			proxy.addOutCommandReceiver(serviceThread);
			info.setHasDesc(true);
			proxy.getInfo().setLocalSID(info.getLocalSID());
			context.getDiscoveryManager().updateLocalServiceDescription(
					getServiceProxy().getInfo());
		}
	}

	public ServiceProxy getServiceProxy()
	{
		return serviceProxy;
	}

	public void connectTo(LocalSID localServiceID)
	{
		PRDConnection connectionInfo = new PRDConnection(localServiceID, info.getLocalSID());
		// Opening is deferred to the service thread, which acts once a selector for the target
		// LocalSID arrives.
		serviceThread.putEvent(new InfoEvent(connectionInfo, true));
		// Subscribing to selector and device updates makes those events reach this thread, where
		// they drive the open and the teardown.
		context.getResourceManager2().updateSelectorReceiver(localServiceID, serviceThread);
		context.getResourceManager2().updatePRDDeviceReceiver(serviceThread);
	}

	public void addServiceProxyListener(PalcomThread listener)
	{
		remoteServiceProxies.addListener(listener);
	}

	public void removeServiceProxyListener(PalcomThread listener)
	{
		remoteServiceProxies.removeListener(listener);
	}

	protected ServiceProxy getRemoteServiceProxy(LocalSID localSID)
	{
		return remoteServiceProxies.getServiceProxy(localSID);
	}

	protected Iterator remoteServiceProxyIterator()
	{
		return remoteServiceProxies.serviceProxyIterator();
	}

	public void disconnectFrom(LocalSID serviceLocalSID) throws IOException
	{
		// The position of the LocalSID in values() picks the matching local-selector key at the
		// same position in keySet(); an unknown LocalSID leaves connection null and nothing is
		// changed.
		int index = serviceLocalSIDs.values().indexOf(serviceLocalSID);
		Connection connection = null;
		if (index > -1)
		{
			LinearSet set = serviceLocalSIDs.keySet();
			String localSelector = (String) set.toArray()[index];
			connection = connectionsMonitor.removeConnection(localSelector);
			existingConnections.remove(serviceLocalSID);
			serviceLocalSIDs.remove(localSelector.toString());
		}
		// Connection info is withdrawn from discovery and the remote proxy dropped only when a
		// live connection was actually removed.
		if (connection != null)
		{
			connection.close();
			PRDConnection connectionInfo = new PRDConnection(serviceLocalSID, info.getLocalSID());
			context.getDiscoveryManager().removeLocalConnectionInfo(connectionInfo);
			ServiceProxy sp = remoteServiceProxies.getServiceProxy(serviceLocalSID);
			if (sp != null)
			{
				remoteServiceProxies.removeServiceProxy(serviceLocalSID);
				fireServiceProxy(sp, false);
			}
		}
	}

	/**
	 * Unlike the LocalSID variant, this leaves existingConnections, discovery info and remote
	 * proxies untouched.
	 */
	private void disconnectFrom(String localSelector) throws IOException
	{
		Connection connection = connectionsMonitor.removeConnection(localSelector);
		if (connection != null)
		{
			connection.close();
		}
		serviceLocalSIDs.remove(localSelector.toString());
	}

	private void disconnectAllFromDevice(DeviceID deviceID) throws IOException
	{
		LocalSID serviceLocalSID = null;
		Connection connection = null;
		ArrayList urns = serviceLocalSIDs.values();
		for (int i = 0; i < urns.size(); i++)
		{
			serviceLocalSID = (LocalSID) urns.get(i);
			if (deviceID.equals(serviceLocalSID.getDeviceID()))
			{
				// The index taken from values() is reused on keySet().toArray(), so this relies on
				// the map listing keys and values in the same order.
				LinearSet set = serviceLocalSIDs.keySet();
				Object[] ss = set.toArray();
				if (i < ss.length)
				{
					String localSelector = (String) ss[i];
					connection = connectionsMonitor.removeConnection(localSelector);
					existingConnections.remove(serviceLocalSID);
					serviceLocalSIDs.remove(localSelector.toString());
					urns = serviceLocalSIDs.values();
					// Both the values list and the key array shift down after the removal, so urns
					// is refetched and i is stepped back to examine the entry that moved into slot
					// i.
					i--;
					if (connection != null)
					{
						connection.close();
						PRDConnection connectionInfo = new PRDConnection(serviceLocalSID, info.getLocalSID());
						context.getDiscoveryManager().removeLocalConnectionInfo(connectionInfo);
						ServiceProxy sp = remoteServiceProxies.getServiceProxy(serviceLocalSID);
						if (sp != null)
						{
							remoteServiceProxies.removeServiceProxy(serviceLocalSID);
							fireServiceProxy(sp, false);
						}
					}
				}
				else
				{
					System.err.println("Could not find selector for deviceID: " + deviceID);
				}
			}
		}
		// The connections the device made to this service are closed as well.
		Connection[] connections = connectionsMonitor.getConnections();
		for (int i = 0; i < connections.length; i++)
		{
			if (deviceID.equals(connections[i].getRemoteDeviceID()))
			{
				connections[i].close();
			}
		}
	}

	protected void sendToAll(Message message)
	{
		Connection[] connections = connectionsMonitor.getConnections();
		for (int i = 0; i < connections.length; i++)
		{
			Connection connection = connections[i];
			// Entries are checked for null before sending.
			if (connection != null)
			{
				connection.sendMessage(message);
			}
		}
	}

	// could be implemented by subclasses
	protected void connectionCreated(Connection c)
	{
	}

	/**
	 * Returns null when no connection is recorded for the given LocalSID.
	 */
	protected Connection getConnectionForLocalSID(LocalSID serviceLocalSID)
	{
		int index = serviceLocalSIDs.values().indexOf(serviceLocalSID);
		Connection connection = null;
		if (index > -1)
		{
			LinearSet set = serviceLocalSIDs.keySet();
			String localSelector = (String) set.toArray()[index];
			connection = connectionsMonitor.getConnection(localSelector);
		}
		return connection;
	}

	protected Connection[] getConnections()
	{
		return connectionsMonitor.getConnections();
	}

	/**
	 * Each listener gets its own ServiceProxyEvent on its own queue.
	 */
	private void fireServiceProxy(ServiceProxy sp, boolean added)
	{
		PalcomThread[] listeners = remoteServiceProxies.getListenerThreads();
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].putEvent(new ServiceProxyEvent(sp, added));
		}
	}

	/**
	 * Blocks the caller until the number of open connections equals nbr exactly, which may never
	 * happen.
	 */
	public void waitUntilNumberOfConnectionsIs(int nbr)
	{
		connectionsMonitor.waitUntilNumberOfConnectionsIs(nbr);
	}

	/**
	 * Event loop of the service; pendingSendingOpen and pendingOpenReply live only inside run(),
	 * so all open handling happens on this thread.
	 */
	private class ServiceThread extends PalcomPriorityThread
	{
		public void run()
		{
			ArrayList pendingSendingOpen = new ArrayList();
			ArrayList pendingOpenReply = new ArrayList();
			do
			{
				Event event = waitEvent();
				if (event instanceof MessageEvent)
				{
					MessageEvent messageEvent = (MessageEvent) event;
					Message message = messageEvent.getMessage();
					try
					{
						ControlItem item = itemFactory.createFromMessage(message);
						if (item instanceof Command)
						{
							Command command = (Command) item;
							// Incoming "in" commands are delivered to this service's own proxy, if
							// any.
							if (command.getDirection().equals("in"))
							{
								if (getServiceProxy() != null)
								{
									getServiceProxy().update(command);
								}
							}
							else if (command.getDirection().equals("out"))
							{
								// Incoming "out" commands are handed to the proxy of the remote
								// service behind the connection they arrived on.
								Connection source = (Connection) messageEvent.getSource();
								LocalSID providerLocalSID = (LocalSID) serviceLocalSIDs.get(source.getLocalSelector()
										.toString());
								ServiceProxy sp = remoteServiceProxies.getServiceProxy(providerLocalSID);
								if (sp != null)
								{
									sp.update(command);
								}
							}
						}
					}
					catch (XMLException e1)
					{
						// A message that cannot be parsed is reported and skipped so the event
						// loop keeps running.
						e1.printStackTrace();
					}
				}
				else if (event instanceof CommandEvent)
				{
					CommandEvent commandEvent = (CommandEvent) event;
					Command command = commandEvent.getCommand();
					// "out" commands from this service's own proxy are broadcast to every
					// connection, while "in" commands from a remote proxy go only over that
					// provider's connection.
					if (command.getDirection().equals("out"))
					{
						Message message = command.getMessage();
						sendToAll(message);
					}
					else if (command.getDirection().equals("in"))
					{
						ServiceProxy source = (ServiceProxy) commandEvent.getSource();
						Connection connection = getConnectionForLocalSID(source.getLocalSID());
						if (connection != null)
						{
							Message message = commandEvent.getCommand().getMessage();
							connection.sendMessage(message);
						}
					}
				}
				else if (event instanceof InfoEvent)
				{
					InfoEvent infoEvent = (InfoEvent) event;
					PRDData info = infoEvent.getInfo();
					if (info instanceof PRDConnection)
					{
						PRDConnection connectionInfo = (PRDConnection) info;
						// The same connection request may arrive more than once; it is kept only
						// once while it waits for the provider's selector.
						if (!pendingSendingOpen.contains(connectionInfo))
						{
							pendingSendingOpen.add(connectionInfo);
						}
					}
					else if (info instanceof PRDServiceFMDescription)
					{
						if (infoEvent.infoShouldBeKept())
						{
							PRDServiceFMDescription sd = (PRDServiceFMDescription) infoEvent.getInfo();
							// A proxy is built only for the first description of a provider;
							// afterwards this thread unsubscribes so later descriptions do not
							// create duplicates.
							if (!(remoteServiceProxies.hasServiceProxy(sd.getLocalSID())))
							{
								ServiceProxy sp = (ServiceProxy) sd.createInstance();
								remoteServiceProxies.putServiceProxy(sd.getLocalSID(), sp);
								// Registering as in-command receiver routes commands issued on the
								// remote proxy back to this thread as CommandEvents.
								sp.addInCommandReceiver(this);
								fireServiceProxy(sp, true);
								context.getResourceManager2().removePRDServiceFMDescriptionReceiver(sd.getLocalSID(),
										this);
							}
						}
					}
					else if (info instanceof PRDDevice)
					{
						// Device info that is not to be kept causes every connection to a service
						// on that device, and from that device to this service, to be torn down.
						if (!infoEvent.infoShouldBeKept())
						{
							PRDDevice deviceInfo = (PRDDevice) info;
							try
							{
								disconnectAllFromDevice(deviceInfo.getDeviceID());
							}
							catch (IOException e)
							{ /* ignored */
							}
						}
					}
					else if (info instanceof PRDService)
					{
						PRDService service = (PRDService) info;
						// The remote description is requested only when the service reports that
						// it has one.
						if (service.getHasDesc())
						{
							context.getResourceManager2().updatePRDServiceFMDescriptionReceiver(service.getLocalSID(),
									this);
						}
					}
				}
				else if (event instanceof SelectorEvent)
				{
					SelectorEvent selEvent = (SelectorEvent) event;
					PRDConnection connectionInfo;
					LocalSID providerLocalSID, selectorLocalSID;
					Selector connectionSelector, localSelector;
					// Each pending request whose provider matches the selector in this event is
					// consumed, either by opening a connection or by being discarded as already
					// handled.
					for (int i = 0; i < pendingSendingOpen.size(); i++)
					{
						connectionInfo = (PRDConnection) pendingSendingOpen.get(i);
						providerLocalSID = connectionInfo.getLocalSID1();
						selectorLocalSID = selEvent.getLocalSID();
						if (selectorLocalSID != null && selectorLocalSID.equals(providerLocalSID))
						{
							connectionSelector = selEvent.getSelector();
							// A connection is opened only if none exists to this provider and no
							// open for the same PRDConnection is still awaiting its
							// ConnectionEvent.
							if (!existingConnections.contains(providerLocalSID) && !pendingOpenReply.contains(connectionInfo))
							{
								localSelector = context.getConnectionsManager().open(providerLocalSID.getDeviceID(),
										connectionSelector, this);
								pendingSendingOpen.remove(i);
								pendingOpenReply.add(connectionInfo);
								// Mapping the new local selector to the provider lets the later
								// ConnectionEvent and incoming messages resolve which remote
								// service the connection belongs to.
								serviceLocalSIDs.put(localSelector.toString(), providerLocalSID);
							}
							else
							{
								pendingSendingOpen.remove(i);
							}
						}
					}
				}
				else if (event instanceof ConnectionEvent)
				{
					ConnectionEvent connectionEvent = (ConnectionEvent) event;
					Connection connection = connectionEvent.getConnection();
					// Only connections opened by this service appear in serviceLocalSIDs; any
					// other connection gets a LocalSID holding just the remote device ID and a
					// null local part.
					LocalSID remoteLocalSID = (LocalSID) serviceLocalSIDs.get(connection.getLocalSelector().toString());
					if (remoteLocalSID != null)
					{
						existingConnections.add(remoteLocalSID);
					}
					else
					{
						DeviceID did = connection.getRemoteDeviceID();
						remoteLocalSID = new LocalSID(did, null);
					}
					if (connectionEvent.isConnected())
					{
						connectionsMonitor.updateConnection(connection.getLocalSelector().toString(), connection);
						connection.addDisconnectReceiver(this);
						connection.addMessageReceiver(serviceThread);
						connectionCreated(connection);
						PRDConnection connectionInfo = new PRDConnection(remoteLocalSID, info.getLocalSID());
						// Only connections this service opened itself are published to discovery
						// and trigger a request for the remote service description; the match
						// relies on PRDConnection equality.
						if (pendingOpenReply.contains(connectionInfo))
						{
							context.getResourceManager2().updatePRDServiceFMDescriptionReceiver(remoteLocalSID, this);
							context.getDiscoveryManager().updateLocalConnectionInfo(connectionInfo);
							pendingOpenReply.remove(connectionInfo);
						}
					}
					else
					{
						ServiceProxy sp = remoteServiceProxies.getServiceProxy(remoteLocalSID);
						if (sp != null)
						{
							remoteServiceProxies.removeServiceProxy(remoteLocalSID);
							fireServiceProxy(sp, false);
						}
						try
						{
							// An unmapped connection is dropped by its local selector; a mapped one
							// goes through the LocalSID path, which also clears discovery info.
							if (serviceLocalSIDs.get(connection.getLocalSelector().toString()) != null)
							{
								disconnectFrom(remoteLocalSID);
							}
							else
								disconnectFrom(connection.getLocalSelector().toString());
						}
						catch (IOException e)
						{ /* ignored */
						}
					}
				}
			}
			while (true);
		}
	}

	/**
	 * Connections are keyed by the string form of their local selector, the same key used in
	 * serviceLocalSIDs.
	 */
	private class ConnectionsMonitor extends Monitor
	{
		private LinearMap connections;

		private Condition modified = new Condition();

		ConnectionsMonitor()
		{
			super(context.getScheduler());
			this.connections = new LinearMap();
		}

		void updateConnection(String connectionKey, Connection connection)
		{
			enterMonitor();
			try
			{
				connections.put(connectionKey, connection);
				// Every change wakes all waiters in waitUntilNumberOfConnectionsIs so they can
				// recheck the count.
				modified.causeAll();
			}
			finally
			{
				exitMonitor();
			}
		}

		Connection removeConnection(String connectionKey)
		{
			Connection connectionData;
			enterMonitor();
			try
			{
				connectionData = (Connection) connections.remove(connectionKey);
				modified.causeAll();
			}
			finally
			{
				exitMonitor();
			}
			return connectionData;
		}

		Connection getConnection(String connectionKey)
		{
			enterMonitor();
			try
			{
				return (Connection) connections.get(connectionKey);
			}
			finally
			{
				exitMonitor();
			}
		}

		boolean connectionExists(String connectionKey)
		{
			enterMonitor();
			try
			{
				return connections.containsKey(connectionKey);
			}
			finally
			{
				exitMonitor();
			}
		}

		public String[] getServiceConnectionKeys()
		{
			enterMonitor();
			try
			{
				Object[] array = connections.keySet().toArray();
				String[] connectionKeys = new String[array.length];
				for (int i = 0; i < array.length; i++)
					connectionKeys[i] = (String) array[i];
				return connectionKeys;
			}
			finally
			{
				exitMonitor();
			}
		}
		
		Connection[] getConnections()
		{
			enterMonitor();
			try
			{
				// The returned array is a snapshot, so callers may close or remove connections
				// while going through it.
				Connection[] array = new Connection[connections.size()];
				for (int i = 0; i < array.length; i++)
				{
					array[i] = (Connection) connections.values().get(i);
				}
				return array;
			}
			finally
			{
				exitMonitor();
			}
		}

		void waitUntilNumberOfConnectionsIs(int nbr)
		{
			enterMonitor();
			try
			{
				// The loop rechecks the count after each wake-up, since a change may not reach the
				// wanted number.
				while (connections.size() != nbr)
					modified.await();
			}
			finally
			{
				exitMonitor();
			}
		}
	}

	/**
	 * Remote proxies are keyed by the provider's LocalSID; listeners are notified through their
	 * own event queues.
	 */
	private class ServiceProxyMonitor extends Monitor
	{
		private ArrayList spListenerThreads = new ArrayList();

		private LinearMap localSIDToSPMap = new LinearMap();

		public ServiceProxyMonitor(PalcomScheduler scheduler)
		{
			super(scheduler);
		}

		void putServiceProxy(LocalSID providerLocalSID, ServiceProxy sp)
		{
			enterMonitor();
			try
			{
				System.err.println("AbstractService["+getServiceInfo().getName()+"].putServiceProxy: "+providerLocalSID);
				localSIDToSPMap.put(providerLocalSID, sp);
			}
			finally
			{
				exitMonitor();
			}
		}

		void removeServiceProxy(LocalSID providerLocalSID)
		{
			enterMonitor();
			try
			{
				localSIDToSPMap.remove(providerLocalSID);
			}
			finally
			{
				exitMonitor();
			}
		}

		ServiceProxy getServiceProxy(LocalSID providerLocalSID)
		{
			enterMonitor();
			try
			{
				return (ServiceProxy) localSIDToSPMap.get(providerLocalSID);
			}
			finally
			{
				exitMonitor();
			}
		}

		boolean hasServiceProxy(LocalSID providerLocalSID)
		{
			enterMonitor();
			try
			{
				return localSIDToSPMap.containsKey(providerLocalSID);
			}
			finally
			{
				exitMonitor();
			}
		}

		void addListener(PalcomThread listener)
		{
			enterMonitor();
			try
			{
				spListenerThreads.add(listener);
			}
			finally
			{
				exitMonitor();
			}
		}

		void removeListener(PalcomThread listener)
		{
			enterMonitor();
			try
			{
				spListenerThreads.remove(listener);
			}
			finally
			{
				exitMonitor();
			}
		}

		PalcomThread[] getListenerThreads()
		{
			enterMonitor();
			try
			{
				Object[] array = spListenerThreads.toArray();
				PalcomThread[] threads = new PalcomThread[array.length];
				for (int i = 0; i < array.length; i++)
				{
					threads[i] = (PalcomThread) array[i];
				}
				return threads;
			}
			finally
			{
				exitMonitor();
			}
		}

		Iterator serviceProxyIterator()
		{
			return localSIDToSPMap.values().iterator();
		}
	}
	
	/* EXTERNAL NODE SEMANTICS */

	@Override
	public String getNodeName()
	{
		// All node operations below delegate to _node.
		return _node.getNodeName();
	}

	@Override
	public int setNodeName(String name, Path callerPath)
	{
		return _node.setNodeName(name, callerPath);
	}

	@Override
	public Path getPath()
	{
		return _node.getPath();
	}

	@Override
	public void updatePath()
	{
		_node.updatePath();
	}

	@Override
	public boolean hasChildNamed(String name)
	{
		return _node.hasChildNamed(name);
	}

	@Override
	public boolean isAncestorOf(IHgraphNode node)
	{
		return _node.isAncestorOf(node);
	}

	@Override
	public int removeNodeChild(String childName, Path callerPath)
	{
		return _node.removeNodeChild(childName, callerPath);
	}

	@Override
	public String toXML()
	{
		return _node.toXML();
	}

	@Override
	public String toXMLFull()
	{
		return _node.toXMLFull();
	}

	@Override
	public String toXMLRecursively()
	{
		return _node.toXMLRecursively();
	}

	@Override
	public String toXMLFullRecursively()
	{
		return _node.toXMLFullRecursively();
	}

	@Override
	public int setNodeParent(IHgraphNode parentNode, Path callerPath)
	{
		return _node.setNodeParent(parentNode, callerPath);
	}

	@Override
	public int addNodeChild(IHgraphNode childNode, Path callerPath)
	{
		return _node.addNodeChild(childNode, callerPath);
	}

	@Override
	public SiblingFunc getSiblingFunc()
	{
		return _node.getSiblingFunc();
	}

	@Override
	public ValueFunc getValueFunc()
	{
		return _node.getValueFunc();
	}

	@Override
	public FuncFunc getFuncFunc()
	{
		return _node.getFuncFunc();
	}

	@Override
	public IHgraphNode getNodeParent()
	{
		return _node.getNodeParent();
	}

	@Override
	public Iterator getChildIterator()
	{
		return _node.getChildIterator();
	}
}
