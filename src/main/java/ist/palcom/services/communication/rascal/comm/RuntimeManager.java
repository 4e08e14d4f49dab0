/*
 * Builds one media manager per configured network, keyed by protocol, then relays calls to them
 * and passes their incoming traffic to subscribed sinks. Broadcast, heartbeat, device ID and
 * discovery settings go to every manager, while sendMessage and isDeviceRegistered pick one by
 * technology. Incoming messages and heartbeats travel through one DistributorThread per technology
 * to the message sensors, and every manager's errors go through the single ErrorThread to the
 * error sensors. Each sensor map is locked on itself while it is changed or walked. Distributor
 * threads exist only once registerAsListener or registerForHeartBeats has been called.
 */
package ist.palcom.services.communication.rascal.comm;

import ist.palcom.collections.LinkedList;
import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.mal.HeartAttackEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.MALErrorEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.StartRascal;
import ist.palcom.services.communication.rascal.core.sensor.EventSink;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;

import jade.core.Service;
import jade.util.Logger;
import jade.util.leap.ArrayList;
import jade.util.leap.HashMap;
import jade.util.leap.Iterator;
import jade.util.leap.List;
import jade.util.leap.Map;

import java.lang.reflect.Constructor;

public class RuntimeManager implements Runnable {
	/**
	 * Maps the protocol string of each network to its AbstractMediaManager; every fan-out method
	 * walks these values.
	 */
	private Map subManagers = new HashMap();
	private Thread myThread;
	private PalcomPriorityThread errorHandler;
	private List distributorThreads;
	/** The logging stuff. */
	private Logger myLogger = Logger.getMyLogger(this.getClass().getName());
	
	/**
	 * Message and error sinks, each keyed by the sink's unique id, so subscribing a second sink
	 * with the same id replaces the first.
	 */
	private Map messagesSensors = new HashMap();
	private Map errorSensors = new HashMap();
	
	/**
	 * Only handed to the EventChannelThread that run schedules.
	 */
	private EventChannel eventChannel = new EventChannel();

	/**
	 * Each network's class is built by reflection and needs a constructor taking (PalcomScheduler,
	 * PalcomThread); a network that fails is printed and left out, and the others still start.
	 */
	public RuntimeManager(Service service, List allNetworks, int bufferSize, int sendBufferSize) {
		
		distributorThreads = new ArrayList();
		// One ErrorThread is shared by every manager, both as a constructor argument and as its
		// registered error handler.
		errorHandler = new ErrorThread();
		
		try {
			Iterator netIt = allNetworks.iterator();
			while (netIt.hasNext()) {
				MediaInfo mi = (MediaInfo)netIt.next();
				try {
					// The constructor is looked up with exactly these parameter types, so a
					// subclass that declares only other signatures throws here and is skipped.
					Class[] params = new Class[]{PalcomScheduler.class, PalcomThread.class};
					Object[] args = new Object[]{StartRascal.getScheduler(), errorHandler};
					Class newSubtypeClass = Class.forName(mi.getClassName());
					Constructor constructor = newSubtypeClass.getDeclaredConstructor(params);
					AbstractMediaManager newManager = (AbstractMediaManager) constructor.newInstance(args);
				
					// The send buffer size goes to every manager, but the receive buffer size only
					// to UDP managers.
					newManager.suggestSendBufferSize(sendBufferSize);
					if (newManager instanceof UDPMediaManager) {
						((UDPMediaManager)newManager).suggestReceiveBufferSize(bufferSize);
					}
				
					newManager.addErrorHandler(errorHandler);
				
				
					// Init the default info.
					mi.setMulticastAddress(newManager.getDefaultGroupAddresses()[0]);
					// The MediaInfo is filled in from the new manager's first default group
					// address and its default unicast URL, so callers can read them back from the
					// same MediaInfo.
					mi.setUnicastAddress(newManager.getDefaultUnicastURL());
				
					// A second network with the same protocol replaces the manager stored by the
					// first.
					subManagers.put(mi.getProtocol(), newManager);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Start the error handler
			StartRascal.getScheduler().scheduleThread(errorHandler);
			// Now, start this thread (that is, run the method run())
			myThread = new Thread(this);
			// The thread runs run below, which only schedules the event channel thread and then
			// returns.
			myThread.setName("RuntimeManager");
			myThread.start();
			
			myLogger.log(Logger.INFO, "Successfully started the PalCom communication module");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void run() {		
		// Start the Event Channel thread
		StartRascal.getScheduler().scheduleThread(new EventChannelThread(eventChannel));
	}
	
	/**
	 * Does nothing when no manager exists for the technology; the device part of the URN (the device
	 * ID) is the address handed to send.
	 */
	public void sendMessage(Message msg, URN remoteDevice, String technology) {
		// Get the correct media manager
		AbstractMediaManager m = (AbstractMediaManager)subManagers.get(technology);
		if (m != null)
			m.send(msg, remoteDevice.getDevicePart());
	}
	
	/**
	 * The message is broadcast on every manager; the technology argument is not consulted.
	 */
	public void sendBroadcast(Message msg, String technology) {
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			man.sendBroadcast(msg);
		}
	}
	
	/**
	 * A agent wants to listen to Messages from PalCOMRemoteAgent and/or Errors from the protocols
	 */
	public void subscribeAgent(EventSink eventSink) {
		// Any sink that is not a MessageSensor goes to the error map, so error, disappearance and
		// message routing depend only on this type test.
		if (eventSink instanceof MessageSensor)
			synchronized (messagesSensors) { messagesSensors.put(eventSink.getUniqueId(), eventSink); }
		//Not MessageSensor, then it is an ErrorSensor
		else
			synchronized (errorSensors) { errorSensors.put(eventSink.getUniqueId(), eventSink); }
	}
	
	/**
	 * The agent does not want to listen anymore
	 */
	public void unsubscribeAgent(EventSink eventSink) {
		if (eventSink instanceof MessageSensor)
			synchronized (messagesSensors) { messagesSensors.remove(eventSink.getUniqueId()); }
		//Not MessageSensor, then it is an ErrorSensor
		else
			synchronized (errorSensors) { errorSensors.remove(eventSink.getUniqueId()); }
	}
	
	/**
	 * Managers are stopped first, then each distributor thread created by the two register
	 * methods, and the shared error thread last.
	 */
	public void terminate() {
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			AbstractMediaManager man = (AbstractMediaManager)mandIt.next();
			man.stop();
		}
		for (int i = 0; i < distributorThreads.size(); i++) {
			PalcomPriorityThread t = (PalcomPriorityThread)distributorThreads.get(i);
			t.terminate();
		}
		errorHandler.terminate();
	}
	
	/** 
	 * Simple event distributor.
	 */
	
	private class DistributorThread extends PalcomPriorityThread {
		private String technology;
		
		public DistributorThread(String technology) {
			this.technology = technology;
		}
		
		/**
		 * Loops for the life of the thread, taking each event from waitEvent and turning it into a
		 * sensor event tagged with this thread's technology.
		 */
		public void run() {
			while (true) {
				Event ev = waitEvent();
				SensorEvent sensorEvent = null;
				// Forwards Messages and HeartBeats to the message sensors
				if (ev instanceof HeartAttackEvent) {
					//Nothing to do
					System.out.println("HeartAttackEvent received!. Why?");
					// Heart attack events are printed and dropped, so sensors never see them.
					continue;
				}
				else if (ev instanceof ist.palcom.mal.MessageEvent) {
					// Wrap a copy of the message
					Message m = ((ist.palcom.mal.MessageEvent)ev).getMessage().getCopy();
					
					// This MessageEvent is the class from this package, built from the copy
					// returned by getCopy, not the ist.palcom.mal.MessageEvent matched above.
					sensorEvent = new MessageEvent(m);
					((MessageEvent)sensorEvent).setTechnology(technology);
				}
				else if (ev instanceof HeartBeatEvent) {
					sensorEvent = new HBEvent((HeartBeatEvent)ev, technology);
				}
				
				// The map stays locked while every sink is posted to, so subscribeAgent and
				// unsubscribeAgent for message sensors wait until the whole delivery is done.
				synchronized (messagesSensors) {
				Iterator messageSensorsIterator = messagesSensors.values().iterator();
				while (messageSensorsIterator.hasNext()) {
					EventSink aSink = (EventSink)messageSensorsIterator.next();
					boolean accepted = aSink.postEvent(sensorEvent);
					if (accepted)
						myLogger.log(Logger.FINE, "Successfully delivered MessageEvent to " + aSink.getOwner());
					else
						myLogger.log(Logger.SEVERE, "A Sensor of " + aSink.getOwner() + " refused to accept this MessageEvent.");
				}
				}
			}
		}
	}

	private class ErrorThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event ev = waitEvent();
				// Only MALErrorEvent is handled; any other event reaching this thread is ignored.
				if (ev instanceof MALErrorEvent) {
					//Create a ErrorEvent locally
					ErrorEvent theEvent = new ErrorEvent((MALErrorEvent)ev);
					synchronized (errorSensors) {
					Iterator errorSensorsIterator = errorSensors.values().iterator();
					while (errorSensorsIterator.hasNext()) {
						EventSink aSink = (EventSink)errorSensorsIterator.next();
						boolean accepted = aSink.postEvent(theEvent);
						if (accepted)
							myLogger.log(Logger.FINE, "Successfully delivered ErrorEvent to " + aSink.getOwner());
						else
							myLogger.log(Logger.SEVERE, "A Sensor of " + aSink.getOwner() + " refused to accept this ErrorEvent.");
					}
					}
				}
			}
		}
	}
	
	/**
	 * Creates a new DistributorThread for each technology and records it so terminate can stop it;
	 * calling this again adds a second thread per manager, and each message would then be
	 * delivered twice.
	 */
	public void registerAsListener() {
		Iterator keyIt = subManagers.keySet().iterator();
		while (keyIt.hasNext()) {
			String technology = (String)keyIt.next();
			MediaManager man = (MediaManager)subManagers.get(technology);
			
			DistributorThread t = new DistributorThread(technology);
			distributorThreads.add(t);
			man.registerAsListener(t);
			StartRascal.getScheduler().scheduleThread(t);
			myLogger.log(Logger.INFO, "Adding PalCom communication listener thread for media manager " + man.getClass().getName());
		}
	}
	
	/**
	 * Works like registerAsListener but subscribes to heartbeats, so heartbeats reach the message
	 * sensors as HBEvent objects.
	 */
	public void registerForHeartBeats() {
		Iterator keyIt = subManagers.keySet().iterator();
		while (keyIt.hasNext()) {
			String technology = (String)keyIt.next();
			MediaManager man = (MediaManager)subManagers.get(technology);
			
			DistributorThread t = new DistributorThread(technology);
			distributorThreads.add(t);
			man.registerForHeartBeats(t);
			StartRascal.getScheduler().scheduleThread(t);
			myLogger.log(Logger.INFO, "Adding PalCom heartbeat listener thread for media manager " + man.getClass().getName());
		}
	}

	public int getSendBufferSize() {
		// Reads from whichever manager comes first in the map's value order; the setters below
		// give every manager the same value, so after a set any of them gives the same answer.
		MediaManager man = (MediaManager)subManagers.values().toArray()[0];
		if (man == null) return 0;
		return man.getSendBufferSize();
	}

	
	public void setLocalDeviceID(String devId) {
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			man.setLocalDeviceID(devId);
		}
	}

	public String getLocalDeviceID() {
		MediaManager man = (MediaManager)subManagers.values().toArray()[0];
		if (man == null) return null;
		return man.getLocalDeviceID();
	}
	
	public void setDiscoverySelector(Selector sel) {
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			man.setDiscoverySelector(sel);
		}
	}
	
	public void setPeriod(long period) {
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			man.setPeriod(period);
		}
	}
	
	public void setLocalDeviceCache(String imageURL) {
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			man.setLocalDeviceCache(imageURL);
		}
	}
	
	public String getLocalDeviceCache() {
		MediaManager man = (MediaManager)subManagers.values().toArray()[0];
		if (man == null) return null;
		return man.getLocalDeviceCache();
	}
	
	/**
	 * The lists from all managers are joined in order, so a device known to two managers appears
	 * twice.
	 */
	public java.util.ArrayList getRegisteredDevices() {
		java.util.ArrayList devices = new java.util.ArrayList();
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			java.util.ArrayList devicesManager = man.getRegisteredDevices();
			devices.addAll(devicesManager);
		}
		return devices;
	}
	
	public void sendHeartBeat(boolean request, LinkedList agentNames){
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			man.sendHeartBeat(request, agentNames);
		}
	}
	
	public void sendHeartAttack() {
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			man.sendHeartAttack();
		}
	}
	
	public void unRegisterDevice(String deviceURN) {
		Iterator mandIt = subManagers.values().iterator();
		while (mandIt.hasNext()) {
			MediaManager man = (MediaManager)mandIt.next();
			man.unRegisterDevice(deviceURN);
		}
	}

	/**
	 * Returns nothing; when the chosen manager does not know the device part of the URN, it posts
	 * a RemoteDeviceDisappearedEvent to every error sensor instead, and an unknown technology does
	 * nothing.
	 */
	public void isDeviceRegistered(URN device, String technology) {
		MediaManager man = (MediaManager)subManagers.get(technology);
		if (man == null)
			return;
		boolean isRegistered = man.isDeviceRegistered(device.getDevicePart());

		if (!isRegistered) {
			//Create a RemoteDeviceDisappearedEvent locally
			RemoteDeviceDisappearedEvent theEvent = new RemoteDeviceDisappearedEvent(device, technology);
			// Uses the same lock and delivery logging as ErrorThread, so disappearance events and
			// protocol errors reach the same sinks.
			synchronized (errorSensors) {
			Iterator errorSensorsIterator = errorSensors.values().iterator();
			while (errorSensorsIterator.hasNext()) {
				EventSink aSink = (EventSink)errorSensorsIterator.next();
				boolean accepted = aSink.postEvent(theEvent);
				if (accepted)
					myLogger.log(Logger.FINE, "Successfully delivered RemoteDeviceDisappearedEvent to " + aSink.getOwner());
				else
					myLogger.log(Logger.SEVERE, "A Sensor of " + aSink.getOwner() + " refused to accept this RemoteDeviceDisappearedEvent.");
			}
			}
		}
	}

}
