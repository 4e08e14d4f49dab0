package ist.palcom.services.communication.rascal.comm;

import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.RascalMediaManager;
import ist.palcom.services.communication.rascal.core.sensor.EventSink;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;
import ist.palcom.services.communication.rascal.ponder.common.service.PonderService;

import jade.core.Agent;
import jade.core.AgentContainer;
import jade.core.BaseService;
import jade.core.Filter;
import jade.core.GenericCommand;
import jade.core.IMTPException;
import jade.core.Profile;
import jade.core.ProfileException;
import jade.core.Service;
import jade.core.ServiceException;
import jade.core.ServiceHelper;
import jade.core.Sink;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.util.Logger;
import jade.util.leap.Iterator;
import jade.util.leap.List;

/**
 * JADE service routing agent requests through vertical commands to a RuntimeManager created in
 * boot.
 */
public class CommunicationService extends BaseService {

	public RascalMediaManager mediaManager;
	private static String PLATFORM_NAME = "Platform-Name";
	private RuntimeManager runtimeManager;
	/**
	 * Handles source-side commands, those issued on this container's local helper.
	 */
	private CommandSourceSink senderSink = new CommandSourceSink(this); 
	private CommandTargetSink receiverSink = new CommandTargetSink(); 
	private CommandOutgoingFilter outFilter = new CommandOutgoingFilter();
	private CommandIncomingFilter inFilter = new CommandIncomingFilter();
	private SliceImpl localSlice = new SliceImpl();

	/**
	 * Filled from the "default-networks" specifiers; each entry is a MediaInfo.
	 */
	private jade.util.leap.List media;

	public void init(AgentContainer ac, Profile p) throws ProfileException {
		super.init(ac, p);
		// Stores the platform ID in the profile under "Platform-Name" for later readers of the
		// profile.
		p.setParameter(PLATFORM_NAME, ac.getPlatformID());
		myLogger.log(Logger.FINE, "Successfully initialized CommunicationService.");
	}

	public void boot(Profile p) throws ServiceException {
		super.boot(p);

		// Set first, so the media manager can reach this service while the rest of boot runs.
		RascalMediaManager.communicationService = this;
		
		try{
			media = p.getSpecifiers("default-networks");
			// Each MediaInfo gets the Ponder service before RuntimeManager is built from the same
			// list.
			PonderService ponderService = (PonderService) myFinder.findService("ist.palcom.services.communication.rascal.ponder.common.service.Ponder");
			
			Iterator iterator = media.iterator();
			
			while(iterator.hasNext()){
				// This local name hides the media field inside the loop.
				MediaInfo media = (MediaInfo) iterator.next();
				media.setPonderService(ponderService);
			}
			
			// Both buffer sizes must be present and numeric. A missing one gives parseInt a null,
			// and the resulting NumberFormatException is not caught here.
			runtimeManager = new RuntimeManager(this,media,Integer.parseInt(p.getParameter("receiveBufferSize", null)), Integer.parseInt(p.getParameter("sendBufferSize", null)));
		}
		catch (ProfileException e) {
			// Either caught exception makes boot fail, since runtimeManager would stay null.
			throw new ServiceException("Cannot read communication service profile", e);
		}
		catch (IMTPException e) {
			throw new ServiceException("Cannot find Ponder service", e);
		}
	}

	protected void announceServices(DFAgentDescription dfd) {
	}


	public void registerSensor(EventSink sink){
		runtimeManager.subscribeAgent(sink);
	}


	public void deregisterSensor(EventSink sink) {
		runtimeManager.unsubscribeAgent(sink);
	}
	
	
	public void sendMessage(Message msg, URN urn, String technology){
		runtimeManager.sendMessage(msg, urn, technology);
	}
	
	public void sendBroadcast(Message msg, String technology) {
		runtimeManager.sendBroadcast(msg, technology);
	}
	
	public void startReceiving(String url){
		// The url argument is not used; listening is set up by the runtime manager alone.
		runtimeManager.registerAsListener();
	}
	
	

	protected void removeDevice() {
	}

	public RuntimeManager getRuntimeManager(){
		return this.runtimeManager;
	}

	 /**
     * Returns the name of the service.
     */
    public String getName() {
    	return CommunicationHelper.NAME;
    }

  
   /**
    * Returns the JADE kernel level interface that this service implements,
    * here the AgentManagementSlice, or null if it cannot be loaded.
    */
    public Class getHorizontalInterface() {
    	try {
    		return Class.forName("jade.core.management.AgentManagementSlice");
    	}
    	catch (ClassNotFoundException cnfe) {
    		return null;
    	}
    }

  
   /**
    * Returns a local representation of this service. This object will 
    * be used by local objects to access this service.
    */
    public Service.Slice getLocalSlice() {
    	return localSlice;
    }


   /**
    * Returns a filter for monitoring vertical commands used
    * by this service: the outgoing filter if dir is true,
    * the incoming filter otherwise.
    */
    public Filter getCommandFilter(boolean dir) {
    	// true selects the outgoing filter, false the incoming one.
    	if (dir) {
    		return outFilter;
    	}
    	else {
    		return inFilter;
    	}
    }
    
    
    /**
     * Returns a sink for servicing vertical commands related
     * to this service.
     *   SERVICE abstract method.
     * @param side boolean. If false, the command to serve is a
     * source-side command (e.g. a command that has been issued
     * on the local slice of this service). If true the command
     * to serve is a target-side command.
     * @return the Sink for servicing Vertical
     * commands coming on the requested side.
     */
    public Sink getCommandSink(boolean side) {
    	// false means source side, so locally issued commands reach CommandSourceSink.
    	if (!side) {
    		return senderSink;
    	}
    	else {
    		return receiverSink;
    	}
    }
    
    
    /**
     * Returns the list of vertical commands implemented by this service.
     */
    public String[] getOwnedCommands() {
    	return CommunicationHelper.OWNED_COMMANDS;
    }
    
    
    /**
     * Returns the helper for the Communication service.
     * The helper contains functions to ease the interaction
     * within the caller
     */
    public ServiceHelper getHelper(Agent agent) {
    	// A fresh helper object per call; all instances submit to this same service.
    	return new CommunicationHelper() {
    		public void init(Agent agent) {
    			// Do nothing
    		}
    		
    		public void publish(DFAgentDescription dfd) throws ServiceException {
    			// The third argument is null, so no interaction object is attached.
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.PUBLISH_DF_AGENT_DESC, CommunicationHelper.NAME, null);
    			cmd.addParam(dfd);
    			submit(cmd);
    		}

    		public void unpublish(DFAgentDescription dfd) throws ServiceException {
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.UNPUBLISH_DF_AGENT_DESC, CommunicationHelper.NAME, null);
    			cmd.addParam(dfd);
    			submit(cmd);
    		}

    		public void registerSensor(EventSink sensor) throws ServiceException {
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.REGISTER_SENSOR, 
    					CommunicationHelper.NAME, null);
    			cmd.addParam(sensor);
    			submit(cmd);
    		}
    		
    		public void deregisterSensor(EventSink sensor) throws ServiceException {
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.DEREGISTER_SENSOR, 
    					CommunicationHelper.NAME, null);
    			cmd.addParam(sensor);
    			submit(cmd);
    		}

    		public void addDevice(PRDDevice device) throws ServiceException {
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.ADD_DEVICE, CommunicationHelper.NAME, null);
    			cmd.addParam(device);
    			submit(cmd);
    		}

    		public void removeDevice() throws ServiceException {
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.REMOVE_DEVICE, CommunicationHelper.NAME, null);
    			submit(cmd);
    		}
    		
    		public void sendMessage(Message msg, URN device, String technology) throws ServiceException{
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.SEND_PALCOM_MESSAGE, CommunicationHelper.NAME, null);
    			cmd.addParam(msg);
    			cmd.addParam(device);
    			cmd.addParam(technology);
    			submit(cmd);
    		}
    		
    		public List getMedia() {
    			// Shares the service's list rather than a copy, so changes by a caller are seen by
    			// the service.
    			return media;
    		}
    		
    		public void startReceiving(String url) throws ServiceException {
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.START_RECEIVING, CommunicationHelper.NAME, null);
    			cmd.addParam(url);
    			submit(cmd);
    		}
    		
    		public void isDeviceRegistered(URN device, String technology) throws ServiceException {
    			GenericCommand cmd = new GenericCommand(CommunicationHelper.IS_DEVICE_REGISTERED, CommunicationHelper.NAME, null);
    			cmd.addParam(device);
    			cmd.addParam(technology);
    			submit(cmd);
    		}

			public void sendBroadcast(Message msg, String technology) throws ServiceException {
				GenericCommand cmd = new GenericCommand(CommunicationHelper.SEND_BROADCAST, CommunicationHelper.NAME, null);
    			cmd.addParam(msg);
    			cmd.addParam(technology);
    			submit(cmd);
			}
			
    	};
    }
    
    public void shutdown(){
    	// Fails with NullPointerException if boot never created the runtime manager.
    	runtimeManager.terminate();
    	myLogger.log(Logger.INFO,"Communication service terminated!");
    }
    
    public void distributeHeartBeat(HeartBeatEvent heartBeat){
    	// mediaManager is a public field and must be assigned before a heartbeat arrives.
    	mediaManager.distributeHeartBeat(heartBeat);
    }
    
    public void isDeviceRegistered(URN device, String technology){
    	runtimeManager.isDeviceRegistered(device, technology);
    }
    	

}
