package ist.palcom.services.communication.rascal;

import ist.palcom.collections.LinkedList;
import ist.palcom.mal.DeviceCacheObject;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.rascal.RascalMessage;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationService;
import ist.palcom.services.communication.rascal.comm.RuntimeManager;
import ist.palcom.services.communication.rascal.mal.RascalMediaManagerService;

import java.util.ArrayList;

/**
 * The media manager of a device that runs in the same JVM as RASCAL: the device's messages go to
 * the RASCAL agents through the media manager service, and what RASCAL receives for the device
 * comes back through distributeMessage and distributeHeartBeat. Creating it attaches it to the
 * RASCAL services, which must have booted.
 */
public class RascalMediaManager implements MediaManager {

	/** Set by the services when they boot. */
	public static CommunicationService communicationService;
	public static RascalMediaManagerService mediaManagerService;

	private ArrayList listeners = new ArrayList();
	private ArrayList heartBeatListeners = new ArrayList();

	public RascalMediaManager() {
		// Both static services must be set before construction. Each new manager overwrites the
		// fields, so the last one created is the one the services hand messages to.
		mediaManagerService.mediaManager = this;
		communicationService.mediaManager = this;
	}

	private RuntimeManager runtime() {
		return communicationService.getRuntimeManager();
	}

	public void distributeMessage(RascalMessage message) {
		// Each listener gets its own MessageEvent wrapping the same message, with this manager as
		// the source.
		for (int i = 0; i < listeners.size(); i++)
			((PalcomThread) listeners.get(i)).putEvent(new MessageEvent(message.getMessage(), this));
	}

	public void distributeHeartBeat(HeartBeatEvent event) {
		for (int i = 0; i < heartBeatListeners.size(); i++)
			((PalcomThread) heartBeatListeners.get(i)).putEvent(event);
	}

	/** The agents send the message over a medium the device is known on. */
	public boolean send(Message message, String receiverDeviceID) {
		// Always reports success: the message is handed to the agents, and whether it arrives is
		// not known here.
		mediaManagerService.sendToRascal(new RascalMessage(new URN(receiverDeviceID), message), false);
		return true;
	}

	public void sendBroadcast(Message message) {
		communicationService.sendBroadcast(message, null);
	}

	public void sendHeartBeat(boolean isHeartBeatAck, LinkedList headerNodes) {
		runtime().sendHeartBeat(isHeartBeatAck, headerNodes);
	}

	public void sendHeartAttack() {
		runtime().sendHeartAttack();
	}

	public void registerAsListener(PalcomThread thread) {
		// Receiving starts only for the first listener; later listeners share it. No listener is
		// ever removed from the list.
		if (listeners.isEmpty())
			communicationService.startReceiving(null);
		listeners.add(thread);
	}

	public void registerForHeartBeats(PalcomThread thread) {
		// Heart beats are requested from the runtime only for the first listener; later ones share
		// the same stream.
		if (heartBeatListeners.isEmpty())
			runtime().registerForHeartBeats();
		heartBeatListeners.add(thread);
	}

	/** Errors of the media are handled by the RASCAL agents. */
	public void addErrorHandler(PalcomThread thread) {
	}

	/** The media register the devices they hear themselves. */
	public void registerDevice(String deviceID, DeviceCacheObject device) {
	}

	public void unRegisterDevice(String deviceID) {
		runtime().unRegisterDevice(deviceID);
	}

	public boolean isDeviceRegistered(String deviceID) {
		// Linear search by device ID over the runtime's list; an empty list gives false.
		ArrayList devices = getRegisteredDevices();
		for (int i = 0; i < devices.size(); i++)
			if (((DeviceCacheObject) devices.get(i)).getDeviceID().equals(deviceID))
				return true;
		return false;
	}

	public ArrayList getRegisteredDevices() {
		return runtime().getRegisteredDevices();
	}

	public int getSendBufferSize() {
		return runtime().getSendBufferSize();
	}

	/** The buffer sizes are those of the RASCAL configuration. */
	public void suggestSendBufferSize(int size) {
	}

	/** The device has no address of its own: RASCAL's media have them. */
	public URL getDefaultUnicastURL() {
		return null;
	}

	public URL[] getDefaultGroupAddresses() {
		// Returns an empty array, never null.
		return new URL[0];
	}

	public void setLocalDeviceID(String deviceID) {
		runtime().setLocalDeviceID(deviceID);
	}

	public String getLocalDeviceID() {
		return runtime().getLocalDeviceID();
	}

	public void setLocalDeviceCache(String cache) {
		runtime().setLocalDeviceCache(cache);
	}

	public String getLocalDeviceCache() {
		return runtime().getLocalDeviceCache();
	}

	/** The media keep their own status flag and discovery version. */
	public void setLocalStatusFlag(byte statusFlag) {
	}

	public void setLocalDiscoveryVersion(String version) {
	}

	public void setDiscoverySelector(Selector selector) {
		runtime().setDiscoverySelector(selector);
	}

	public void setPeriod(long period) {
		runtime().setPeriod(period);
	}

	public void stop() {
		// Detaches from both services, so a later construction can attach a new manager. The
		// listener lists are kept.
		mediaManagerService.mediaManager = null;
		communicationService.mediaManager = null;
	}
}
