package ist.palcom.services.communication.rascal.core;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.core.behaviors.CleanerBehaviour;
import ist.palcom.services.communication.rascal.core.behaviors.SenderBehaviour;
import ist.palcom.services.communication.rascal.core.messages.MediaDownNotification;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanMediaNE;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanerNE;
import ist.palcom.services.communication.rascal.core.notificationevent.LocalDeviceAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.LocalServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.MediaDownNE;
import ist.palcom.services.communication.rascal.core.notificationevent.NotificationEvent;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceDisappearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RestartMediaNE;
import ist.palcom.services.communication.rascal.core.sensorhandler.CommunicationSH;
import ist.palcom.services.communication.rascal.core.sensorhandler.ErrorSH;
import ist.palcom.services.communication.rascal.core.sensorhandler.MediaManagerSH;
import ist.palcom.services.communication.rascal.core.sensorhandler.PonderSH;
import ist.palcom.services.communication.rascal.core.userevent.UserEvent;
import ist.palcom.services.communication.rascal.core.util.DiscoveredDevice;
import ist.palcom.services.communication.rascal.core.util.LocalDevice;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;
import ist.palcom.services.communication.rascal.core.util.NotificationController;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.Behaviour;
import jade.util.Logger;
import jade.util.leap.ArrayList;
import jade.util.leap.Iterator;
import jade.util.leap.List;

import java.util.Collections;

public class RascalAgent extends Agent {

	/**
	 * <code>terminate</code> Keep track of agent's state
	 */
	protected boolean terminate = false;
	
	/**
	 * <code>deviceConnected</code> Keep track if a PalCom device is down
	 */
	protected boolean deviceConnected;

	/**
	 * <code>myPalcomDevice</code> Store info of PalCom device
	 */
	protected LocalDevice myPalcomDevice;
	
	/**
	 * <code>myLogger</code> RascalAgent's logger
	 */
	private Logger myLogger = Logger.getMyLogger(this.getClass().getName());
	
	/**
	 * <code>myBehaviours</code> Store all agent's behaviours state
	 */
	protected List myBehaviours = new ArrayList();

	/**
	 * <code>message count id</code> Number of Rascal generated messages
	 */
	protected int messageIdCount = 0;

	/**
	 * <code>discoveredDevices</code> List of discovered PalCom devices
	 */
	protected java.util.List discoveredDevices = Collections.<DiscoveredDevice>synchronizedList(new java.util.ArrayList<DiscoveredDevice>());

	/**
	 * <code>nc</code> Utility for handling NotificationEvents
	 */
    private NotificationController nc = new NotificationController(this);
    
    private static final int O2A_QUEUE_DIMENSION = 100;
	
    @Override
	protected void setup() {
    	
    	// Setup starts with the flag cleared so that any notify() call made while the behaviours
    	// are being created goes to the buffer.
    	nc.setSetupDone(false);
    	
    	super.setup();

		// The object-to-agent queue holds at most O2A_QUEUE_DIMENSION (100) objects.
		setEnabledO2ACommunication(true, O2A_QUEUE_DIMENSION);
		
		myPalcomDevice = new LocalDevice(getAID().toString(), getLocalName());

		myLogger.log(Logger.INFO, "RascalAgent " + getLocalName() +
				" is waiting for a PalCom device...");
		
		// MediaManagerHandler //
		Behaviour mediaManagerHandler = new MediaManagerSH(this, "Media-ManagerHandler");
		// Each behaviour is also kept in myBehaviours so that takeDown() can call onEnd() on it
		// and getSenderBehaviour() can find it by name.
		myBehaviours.add(mediaManagerHandler);
		addBehaviour(mediaManagerHandler);

		// CommunicationHandler //
		Behaviour communicationHandler = new CommunicationSH(this, "CommunicationHandler");
		myBehaviours.add(communicationHandler);
		addBehaviour(communicationHandler);
		
		// PonderHandler //
		Behaviour ponderHandler = new PonderSH(this, "PonderHandler");
		myBehaviours.add(ponderHandler);
		addBehaviour(ponderHandler);
		
		// SenderBehaviour //
		Behaviour sender = new SenderBehaviour(this, "SenderBehaviour");
		myBehaviours.add(sender);
		addBehaviour(sender);
		
		// ErrorHandler //
		Behaviour errorHandler = new ErrorSH(this, "ErrorHandler");
		myBehaviours.add(errorHandler);
		addBehaviour(errorHandler);
		
		// CleanerBehaviour //
		CleanerBehaviour cleaner = new CleanerBehaviour(this, 20000L, "CleanerBehaviour");
		myBehaviours.add(cleaner);
		addBehaviour(cleaner);
		
		// The flag is set before the buffer is released, so replayed events pass the isSetupDone()
		// check in notify() and are not buffered a second time.
		nc.setSetupDone(true);
		nc.releaseBufferNE();

	}
    
    protected void setTerminated(boolean cond){
    	terminate = cond;
    }

	/**
	 * The terminated flag is set first, and then onEnd() is called on every behaviour recorded
	 * during setup.
	 */
	protected void takeDown(){
		setTerminated(true);
		Behaviour behaviour = null;
		Iterator it = myBehaviours.iterator();
		while(it.hasNext()){
			behaviour = (Behaviour) it.next();
			behaviour.onEnd();
		}
		myLogger.log(Logger.INFO, this.getLocalName() + " hopes it was helpful in serving you and says: Bye Bye!");
	}
	
	/**
	 * Invoked to handle NotificationEvent
	 * 
	 * @param ne
	 *            - NotificationEvent
	 **/
	public void notify(NotificationEvent ne){
		// Events that arrive before setup has finished are buffered rather than handled, and setup
		// replays them once every behaviour is registered, so device and service notifications are
		// not lost during startup.
		if(nc.isSetupDone()){
			
	    	myLogger.log(Logger.FINER, "Got NotificationEvent: " + ne.getClass().getName() + " - "+
					"status:" + ne.getStatus());
			
			if(ne instanceof LocalDeviceAppearedNE){
				// set device info of local PALCOM device //
				myPalcomDevice.setInfo(((LocalDeviceAppearedNE)ne).getDevice());
			}else if(ne instanceof LocalServicesAppearedNE){
				// set services of local PALCOM device //
				myPalcomDevice.setServices(((LocalServicesAppearedNE)ne).getServices());
			}else if(ne instanceof RemoteDeviceAppearedNE){
				// The same lock guards every iteration over discoveredDevices; a synchronized list
				// does not lock its iterators by itself.
				synchronized(discoveredDevices){
					// if I've discovered a new remote device add it to the list //
					java.util.Iterator it = discoveredDevices.iterator();
					DiscoveredDevice device;
					while(it.hasNext()){
						device = (DiscoveredDevice) it.next();
						// Devices are matched by device ID. A known device only gains the new
						// technology, so each ID is listed at most once.
						if(device.getDeviceInfo().getDeviceID().equals(((RemoteDeviceAppearedNE)ne).getDevice().getDeviceID())){
							// it's already in the list //
							device.updateTechnology(((RemoteDeviceAppearedNE)ne).getTechnology());
							// This return exits the whole of notify(), not just the loop.
							return;
						}
					}
					// if the remote device was not found on the discovered list, add it //
					DiscoveredDevice newDevice = new DiscoveredDevice(
							((RemoteDeviceAppearedNE)ne).getDevice());
					newDevice.updateTechnology(((RemoteDeviceAppearedNE)ne).getTechnology());
					discoveredDevices.add(newDevice);
				}
			}else if(ne instanceof RemoteServicesAppearedNE){
				synchronized(discoveredDevices){
					// if I've discovered new services associated to a certain device store them //
					java.util.Iterator it = discoveredDevices.iterator();
					DiscoveredDevice device;
					while(it.hasNext()){
						device = (DiscoveredDevice) it.next();
						// Services are replaced only when the device has none yet or the new set
						// differs. If no device matches, the event is dropped.
						if(device.getDeviceInfo().getDeviceID().equals(((RemoteServicesAppearedNE)ne).getServices().getLocalSID().getDeviceID())
								&& (device.getServices() == null || !device.getServices().equals(((RemoteServicesAppearedNE)ne).getServices()))){
							device.setServices(((RemoteServicesAppearedNE)ne).getServices());
							return;
						}
					}
					// no device found! //
				}
			}else if(ne instanceof RemoteDeviceDisappearedNE){
				synchronized(discoveredDevices){
					java.util.Iterator it = discoveredDevices.iterator();
					DiscoveredDevice device;
					while(it.hasNext()){
						device = (DiscoveredDevice) it.next();
						// The stored ID is rebuilt as a URN so it compares with the URN in the
						// event. Only the reported technology is cleaned, and the device stays in
						// the list.
						if((new URN(device.getDeviceInfo().getDeviceID().toString())).equals(((RemoteDeviceDisappearedNE)ne).getRemoteDevice())){
							device.clean(((RemoteDeviceDisappearedNE)ne).getTechnoogy());
							myLogger.log(Logger.INFO, "Device " + ((RemoteDeviceDisappearedNE)ne).getRemoteDevice() + " no more reachable over " + ((RemoteDeviceDisappearedNE)ne).getTechnoogy());
							return;
						}
					}
				}
			}else if(ne instanceof CleanerNE){
				/*****************************/
				/* NotificationEvent TimeOut */
				/*****************************/
				synchronized(discoveredDevices){
					// Each technology of each known device is passed to isDeviceRegistered(); any
					// result is left to the helper. If the helper lookup fails, the error is
					// printed and the pass is skipped.
					try {
						CommunicationHelper helper = null;
						helper = (CommunicationHelper)getHelper("ist.palcom.services.communication.rascal.comm.Communication");
						java.util.Iterator it = discoveredDevices.iterator();
						DiscoveredDevice device;
						java.util.Iterator tit;
						while(it.hasNext()){
							device = (DiscoveredDevice) it.next();
							tit = device.getTechnologies().iterator();
							while(tit.hasNext()){
								String tech = (String) tit.next();
								helper.isDeviceRegistered(new URN(device.getDeviceInfo().getDeviceID().toString()), tech);
							}
						}
					} catch (ServiceException e) {
						e.printStackTrace();
					}
				}
			// MediaDownNE (MDN-NE) //
			}
			else if(ne instanceof MediaDownNE){
				// get the name of the network interface to notify is down //
				try {
					CommunicationHelper helper = null;
					helper = (CommunicationHelper)getHelper("ist.palcom.services.communication.rascal.comm.Communication");
					// Only media that are still up are visited. The failed medium is marked down,
					// and every other medium broadcasts a notice over its own protocol, carrying
					// that medium's unicast address.
					Iterator it = helper.getMedia().iterator();
					MediaInfo info;
					while(it.hasNext()){
						info = (MediaInfo)it.next();
						// check if the media is already down //
						if(info.isUp()){
							// check if the media is the one notified to be down //
							if(info.getProtocol().compareTo(((MediaDownNE)ne).getNetworkInterface())==0){
								// set the media as down //
								info.setUp(false);
							}
							else{
								// send to all known destinatio the media down notification //
								MediaDownNotification content = new MediaDownNotification(info.getUnicastAddress());
								Message msg = new Message(content.getXMLData());
								msg.setSenderDeviceID(myPalcomDevice.getInfo().getDeviceID().toString());
								myLogger.log(Logger.INFO, "Notifying all PalCom devices communicating over " + info.getProtocol() +
										" that the local " + ((MediaDownNE)ne).getNetworkInterface() + " network interface does not work!");
								helper = (CommunicationHelper)getHelper("ist.palcom.services.communication.rascal.comm.Communication");
								helper.sendBroadcast(msg, info.getProtocol());
							}
						}
					}					
				} catch (ServiceException e) {
					e.printStackTrace();
				}
			}
			// RestartMediaNE (RMN-NE) //
			else if(ne instanceof RestartMediaNE){
				// get the name of the network interface to restart //
				try {
					CommunicationHelper helper = null;
					helper = (CommunicationHelper) getHelper("ist.palcom.services.communication.rascal.comm.Communication");
					Iterator it = helper.getMedia().iterator();
					MediaInfo info;
					while(it.hasNext()){
						info = (MediaInfo) it.next();
						// The first medium whose protocol matches the interface name is marked up
						// again; an unknown name changes nothing.
						if(info.getProtocol().compareTo(((RestartMediaNE)ne).getNetworkInterface())==0){
							info.setUp(true);
							return;
						}
					}
				} catch (ServiceException e) {
					e.printStackTrace();
				}
			}
			// CleanMediaNE (CMN-NE) //
			else if(ne instanceof CleanMediaNE){
			}
		}
		else{
			nc.bufferNE(ne);
		}
	}

	/**
	 * Invoked to handle UserEvent
	 * 
	 * @param ue
	 *            - UserEvent
	 **/
	public void handleUE(UserEvent ue) {}


	/**
	 * device status - up or down for PALCOM device - if a PALCOM device is down
	 * it means that the Rascal a problem in resolving the device
	 */
	public void setDeviceConnected(boolean deviceConnected) {
		this.deviceConnected = deviceConnected;
	}

	public boolean isDeviceConnected() {
		return deviceConnected;
	}
	
	/**
	 * This returns the first registered behaviour named "SenderBehaviour", or null if there is
	 * none.
	 */
	public synchronized Behaviour getSenderBehaviour(){
		
		Iterator it = myBehaviours.iterator();
		Behaviour sender;
		
		// go trough the list of active BEhaviours of the RascalAgent //
		while(it.hasNext()){
			sender = (Behaviour) it.next();
			if(sender.getBehaviourName().compareTo("SenderBehaviour")==0){
				return sender;
			}
		}
		return null;
	}

	/**
	 * This returns the technologies of the device whose ID string matches the device part of
	 * remoteDevice, or null
	 * when the device is unknown.
	 */
	public List getTechnologies(URN remoteDevice){
		synchronized(discoveredDevices){
			java.util.Iterator it = discoveredDevices.iterator();
			DiscoveredDevice device;
			while(it.hasNext()){
				device = (DiscoveredDevice) it.next();
				// String.valueOf turns a null device ID into the text "null" instead of throwing
				// an exception.
				if(remoteDevice.getDevicePart().equals(String.valueOf(device.getDeviceInfo().getDeviceID())))
					return device.getTechnologies();
			}
			return null;
		}
	}
}
