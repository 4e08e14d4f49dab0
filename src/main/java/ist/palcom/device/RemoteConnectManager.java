/*
 * Sends remote connect and disconnect requests to customer devices, and serves such requests when
 * they arrive for local services. After start schedules RemoteConnectThread and publishes its
 * point-to-point selector in the device info, that thread parses type 100 messages into requests.
 * It hands each request to the first local service whose LocalSID matches the customer, and it
 * turns PRDConnection info events into outgoing requests. makeRequest sends outgoing requests only
 * after resource-manager device info gives the customer's selector. All IHgraphNode methods
 * forward to an internal node.
 */
package ist.palcom.device;

import ist.palcom.discovery.InfoEvent;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.Iterator;

/**
 * Sends and serves remote connect and remote disconnect requests.
 */
public class RemoteConnectManager implements IHgraphNode {

	private DeviceContext context;
	protected HgraphNode _node;
	private XMLFactory factory;
	/**
	 * One thread serves both incoming request messages and PRDConnection info events; it is
	 * created in the constructor but only runs once start schedules it.
	 */
	private RemoteConnectThread thread;

	public RemoteConnectManager(DeviceContext context) {
		this.context = context;
		// FullXMLFactory maps the RemoteConnect and RemoteDisconnect tags to request objects and
		// passes every other tag to its superclass.
		this.factory = new FullXMLFactory();
		this.thread = new RemoteConnectThread();
		_node = new HgraphNode("remoteconnect manager");
	}

	/**
	 * Starts receiving remote connect and remote disconnect requests from other PalCom devices.
	 */
	public void start() {
		context.getScheduler().scheduleThread(thread);
		// The selector returned for this thread is stored in the device info, where other devices
		// read it as the destination for their requests in makeRequest.
		Selector s = context.getPointToPointManager().startReceiving2(thread);
		context.getDeviceInfo().setRemoteConnectSelector(s);
	}

	/**
	 * Stops receiving remote connect and remote disconnect requests from other PalCom devices.
	 */
	public void stop() {
		context.getPointToPointManager().stopReceiving(thread);
		thread.terminate();
	}

	/**
	 * Makes a request to connect the provider service with the customer service with the
	 * information of the specified <code>PRDConnection</code> object.
	 *
	 * @param connectionInfo	a <code>PRDConnection</code> object
	 * @exception IOException	if the request fails
	 */
	public void requestConnect(PRDConnection connectionInfo) throws IOException {
		makeRequest(new RemoteConnect(connectionInfo));
	}

	/**
	 * Makes a request to disconnect the provider service from the customer service with the
	 * information of the specified <code>PRDConnection</code> object
	 *
	 * @param connectionInfo	a <code>PRDConnection</code> object
	 * @exception IOException	if the request fails
	 */
	public void requestDisconnect(PRDConnection connectionInfo) throws IOException {
		makeRequest(new RemoteDisconnect(connectionInfo));
	}

	/**
	 * Returns the thread that receives remote connect and remote disconnect XML requests.
	 */
	public PalcomThread getThread() {
		return thread;
	}

	private void makeRequest(final Request request) throws IOException {

		final PRDConnection connectionInfo = request.getConnectionInfo();
		// Requests are addressed to the device of LocalSID2, the same LocalSID that serveRequest
		// treats as the customer on the receiving side.
		final DeviceID deviceID = connectionInfo.getLocalSID2().getDeviceID();

		// Waits for the customer device's info to learn its remote connect selector, then sends the request
		PalcomThread infoThread = new PalcomPriorityThread() {

			public void run() {
				while (true) {
					// Each event is cast to InfoEvent carrying a PRDDevice, so this thread must
					// only receive device info; info about other devices is ignored and the wait
					// continues.
					InfoEvent event = (InfoEvent) waitEvent();
					PRDDevice deviceInfo = (PRDDevice) event.getInfo();
					if (deviceInfo.getDeviceID().equals(deviceID)) {
						Selector remoteConnectSelector = deviceInfo.getRemoteConnectSelector();
						// The message goes from this device's own remote connect selector to the
						// customer's selector, which is only known once the customer's device info
						// arrives.
						context.getPointToPointManager().send(new Message(request.getXMLData()), context.getDeviceInfo().getRemoteConnectSelector(), deviceID, remoteConnectSelector, false);
						terminate();
					}
				}
			}
		};

		// The thread is scheduled first and is then registered with the resource manager to
		// receive device info updates.
		context.getScheduler().scheduleThread(infoThread);
		context.getResourceManager2().updatePRDDeviceReceiver(infoThread);
	}

	private boolean serveRequest(Request request, Service service) {
		PRDConnection connectionInfo = request.getConnectionInfo();
		LocalSID customerLocalSID = connectionInfo.getLocalSID2();
		// Only the service whose LocalSID equals the customer LocalSID acts. It returns true even
		// when connectTo or disconnectFrom throws, so the caller still stops searching after that
		// service.
		if (customerLocalSID.equals(service.getServiceInfo().getLocalSID())) {
			LocalSID providerLocalSID = connectionInfo.getLocalSID1();
			Service customer = service;
			try {
				if (request instanceof RemoteConnect)
					customer.connectTo(providerLocalSID);
				else if (request instanceof RemoteDisconnect)
					customer.disconnectFrom(providerLocalSID);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		} else
			return false;
	}

	private class RemoteConnectThread extends PalcomPriorityThread {

		public void run() {
			while (true) {
				Event event = waitEvent();
				if (event instanceof MessageEvent) {
					MessageEvent messageEvent = (MessageEvent) event;
					// Only messages of type 100 are parsed as requests; other messages are
					// ignored.
					if (messageEvent.getMessage().getType() == 100) {
						Message message = messageEvent.getMessage();
						try {
							XMLRepresentable xmlObject = factory.createFromXMLData(message.getData(), 0, message.getDataLength());
							if (xmlObject instanceof Request) {
								Request ccRequest = (Request) xmlObject;
								// The customer LocalSID's device ID is replaced with this device's
								// ID before matching, because serveRequest compares the whole
								// LocalSID against each local service's LocalSID.
								ccRequest.getConnectionInfo().getLocalSID2().
									setDeviceID(context.getDeviceInfo().getDeviceID());
								Iterator iter = context.serviceIterator();
								boolean hasBeenPerformed = false;
								// The loop stops at the first service that served the request; if
								// no service matches, the request is dropped without any report.
								while (!hasBeenPerformed && iter.hasNext()) {
									Service service = (Service) iter.next();
									hasBeenPerformed = serveRequest(ccRequest, service);
								}
							}
						} catch (XMLException e) {
							e.printStackTrace();
						}
					}
				} else if (event instanceof InfoEvent) {
					InfoEvent discoveryEvent = (InfoEvent) event;
					// Info events here are expected to carry a PRDConnection; when the info should
					// be kept, a connect is requested, otherwise a disconnect for the same
					// connection.
					PRDConnection ci = (PRDConnection) discoveryEvent.getInfo();
					try {
						if (discoveryEvent.infoShouldBeKept())
							requestConnect(ci);
						else
							requestDisconnect(ci);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * This and the following IHgraphNode methods delegate to the node named remoteconnect manager.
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

	public boolean hasChildNamed(String s) {
		return _node.hasChildNamed(s);
	}

	public boolean isAncestorOf(IHgraphNode other) {
		return _node.isAncestorOf(other);
	}

	public int removeNodeChild(String s, Path callerPath) {
		return _node.removeNodeChild(s, callerPath);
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

	public int setNodeParent(IHgraphNode other, Path callerPath) {
		return _node.setNodeParent(other, callerPath);
	}

	public int addNodeChild(IHgraphNode other, Path callerPath) {
		return _node.addNodeChild(other, callerPath);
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
