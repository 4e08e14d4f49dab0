package ist.palcom.services.communication.rascal.ponder.common.service;

import de.mud.telnet.TelnetWrapper;

import ist.palcom.services.communication.rascal.ponder.common.action.PonderAction;
import ist.palcom.services.communication.rascal.ponder.common.event.MMStatusEvent;
import ist.palcom.services.communication.rascal.ponder.common.event.PonderEvent;

import jade.core.Agent;
import jade.core.AgentContainer;
import jade.core.BaseService;
import jade.core.Filter;
import jade.core.GenericCommand;
import jade.core.Profile;
import jade.core.ProfileException;
import jade.core.ServiceException;
import jade.core.ServiceHelper;
import jade.core.Sink;
import jade.core.VerticalCommand;
import jade.util.Logger;
import jade.util.leap.ArrayList;
import jade.util.leap.Iterator;
import jade.util.leap.List;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.ponder2.Main;

/**
 * This JADE Service Class is aimed to support publish/subscribe style 
 * communication with the Ponder Subsystem. It takes the role of extending
 * JADE so that the Ponder interface becomes fully supported by all JADE agents 
 * in the framework
 *
 */
public class PonderService extends BaseService {

    /**
     * Sensors registered through REGISTER_SENSOR; V_ACTION delivers each action to every sensor in
     * this list.
     */
    private List sensors = new ArrayList();
    private Sink sourceSink = new CommandSourceSink();
    private Filter outFilter= new OutgoingCommandFilter();
    /**
     * Last known working status per network interface name, used to detect status changes.
     */
    private Map status = new HashMap();
    
    /**
     * The initialization method constructing the points of interaction for 
     * the agents using this Ponder Service 
     * @param ac The AgentContainer object through which the Service can affect the 
     * configuration of the Container
     * @param p The Profile object through which the Service can access configuration 
     * parameters included in the Profile.
     */
    public void init(AgentContainer ac, Profile p) throws ProfileException {
        
        // Map the PonderService to the SendAction class so that 
        // its doIt() method can submit the required Ponder action
        SendAction.ponderService = this;
        
        // Must be set before Ponder2 starts so SendAction.doIt has a service to submit to.
        String boot = "/ist/palcom/services/communication/rascal/ponder/rascalboot.xml"; 
        String policies = PonderHelper.FILENAME; 

        // Port 13570 must stay equal to the telnet port used when policies are reloaded.
        String[] jvmArgs = { "-port","13570","-boot",boot, "-boot", policies };
        Main.main(jvmArgs);  // Start Ponder2 with the boot and policy files
        
        super.init(ac, p);
    }

    /**
     * Boots the service
     * @param p The Profile object through which the Service can access configuration 
     * parameters included in the Profile.
     */
    public void boot(Profile p) throws ServiceException {
        super.boot(p);
    }
	   
	public void shutdown() {
		myLogger.log(Logger.INFO, "Ponder service terminated!");
	}

    public String getName() {
        return PonderHelper.NAME;
    }

    public List getSensors() {
        return sensors;
    }
    
    public Filter getCommandFilter(boolean direction) {
        // Only the outgoing direction gets a filter, and that filter adds no behaviour.
        if (direction) 
            return outFilter;
        
        return null;
    }

    public Sink getCommandSink(boolean side) {
        // Commands are consumed only on the source side; the target side has no sink.
        if (!side) 
            return sourceSink;
        
        return null;
    }

    public String[] getOwnedCommands() {
        return PonderHelper.OWNED_COMMANDS;
    }

    public Class getHorizontalInterface() {
        return PonderSlice.class;
    }
    
    public ServiceHelper getHelper(Agent a) {
        return new PonderHelper() {
            
			public void init(Agent a) {
            }

			public void registerSensor(PonderSensor sensor) throws ServiceException {
				// Each helper method wraps its argument in a command and submits it to
				// CommandSourceSink, where it is handled.
				GenericCommand cmd = new GenericCommand(PonderHelper.REGISTER_SENSOR, PonderHelper.NAME, null);
				cmd.addParam(sensor);
				submit(cmd);
			}

			public void deregisterSensor(PonderSensor sensor) throws ServiceException {
				GenericCommand cmd = new GenericCommand(PonderHelper.DEREGISTER_SENSOR, PonderHelper.NAME, null);
				cmd.addParam(sensor);
				submit(cmd);
			}

			public void setEvent(PonderEvent event) throws ServiceException {
				GenericCommand cmd = new GenericCommand(PonderHelper.V_EVENT, PonderHelper.NAME, null);
				cmd.addParam(event);
				submit(cmd);
			}

			public void setAction(PonderAction action) throws ServiceException {
				GenericCommand cmd = new GenericCommand(PonderHelper.V_ACTION, PonderHelper.NAME, null);
				cmd.addParam(action);
				submit(cmd);
			}
			
			public void reloadPolicies() throws ServiceException {
				GenericCommand cmd = new GenericCommand(PonderHelper.V_RELOAD_POLICIES, PonderHelper.NAME, null);
				submit(cmd);
			}
        };
    }

    
// -----------------------------------------
// ----- INNER CLASSES
// -----------------------------------------
    
    
    /**
     * Process the command originating from the different Agents of the
     * application
     * 
     */
    private class CommandSourceSink implements Sink {
        public void consume(VerticalCommand cmd) {
        	// Handle ponder registration events
            if (cmd.getName().equals(PonderHelper.REGISTER_SENSOR)) {
                PonderSensor sensor = (PonderSensor)cmd.getParams()[0];
                sensors.add(sensor);
            }
            else if (cmd.getName().equals(PonderHelper.DEREGISTER_SENSOR)) {
                PonderSensor sensor = (PonderSensor)cmd.getParams()[0];
                sensors.remove(sensor);
            }
            else if (cmd.getName().equals(PonderHelper.V_EVENT)) {
                //set event
            	Object[] params = cmd.getParams();
            	String eventName = null;
            	String[] eventParams = null;
            	PonderEvent event = (PonderEvent)params[0];
            	// Casts to MMStatusEvent directly, so any other PonderEvent type throws
            	// ClassCastException here.
            	Boolean previousStatus = (Boolean) status.get(((MMStatusEvent)event).getNetworkInterface());
            	status.put(((MMStatusEvent)event).getNetworkInterface(), ((MMStatusEvent)event).isWorking());
            	// check if previous status is either null (initial state) or 
            	// the previous status is different than the current one
 
            	if (previousStatus == null || !previousStatus.equals(((MMStatusEvent)event).isWorking())) {
                	//build message
            		if (event instanceof MMStatusEvent) {
	                	// Name and parameters are raised in Ponder2, whose policies act on them.
	                	eventName = "/event/mmstatus";
	                	eventParams = new String[2];
	                	eventParams[0] = ((MMStatusEvent)event).getNetworkInterface();
	                	eventParams[1] = ((MMStatusEvent)event).isWorking().toString();
	                	Main.event(eventName, eventParams);
            		}
            	}
            }
            else if (cmd.getName().equals(PonderHelper.V_RELOAD_POLICIES)) {
            	myLogger.log(Logger.INFO, this.getClass().getName() + " reloading...");
            	// resolve the policy file location to be passed to the Ponder shell
        		URL file = this.getClass().getResource(PonderHelper.FILENAME);
    			// The getResource result is not null-checked, so a missing policy resource fails
    			// here.
    			String path = file.getFile();
    			// temp array for telnet i/o response
	        	byte[] tmp=new byte[1000];
	        	TelnetWrapper telnet = new TelnetWrapper();
    			try {
    				// recreate the event and policy domains and read the policies again
    				telnet.connect("localhost", 13570);
    				telnet.read(tmp);
    				// The /event and /policy domains are removed and recreated, so the reread file
    				// starts from empty domains.
    				telnet.send("rm -f /event");
    				telnet.read(tmp);
    				telnet.send("rm -f /policy");
    				telnet.read(tmp);
    				telnet.send("mkdom /event");
    				telnet.read(tmp);
    				telnet.send("mkdom /policy");
    				telnet.read(tmp);
    				telnet.send("read "+path);
    				telnet.read(tmp);
    	        	telnet.disconnect();
    	        } catch(IOException ex) {   
    	        	ex.printStackTrace();
    	        }	
            }
            else if (cmd.getName().equals(PonderHelper.V_ACTION)) {
            	//forward the action to the sensors
            	Object[] params = cmd.getParams();
            	PonderAction action = (PonderAction)params[0];
                // The sensor list is iterated without a lock, so a registration arriving during
                // delivery can interfere with the loop.
                Iterator it = getSensors().iterator();
                while (it.hasNext()) {
                	PonderSensor sensor = (PonderSensor) it.next();
                	sensor.postEvent(action);
               	}
          	}
        }
    } 
    
    private class OutgoingCommandFilter extends Filter {
    }
    
}
