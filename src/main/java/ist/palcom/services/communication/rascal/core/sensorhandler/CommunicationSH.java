/*
 * Turns events from a MessageSensor into agent notifications and forwards them to the media
 * manager. JADE calls action repeatedly, and each call takes at most one queued event; when the
 * queue is empty the behaviour blocks until the sensor's postEvent wakes the agent. A heartbeat
 * yields a RemoteDeviceAppearedNE and goes to the media manager's hbReceived. A message is parsed
 * with the discovery factory and then with the rascal factory, which yields a device, service,
 * cleaning or received-message notification before the message is passed to msgReceived. The
 * behaviour never finishes on its own, and onEnd disables the sensor.
 */
package ist.palcom.services.communication.rascal.core.sensorhandler;

import ist.palcom.discovery.DiscoveryInfoXMLFactory;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.mal.MultiPartMessage;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDDeviceRequest;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.HBEvent;
import ist.palcom.services.communication.rascal.comm.MessageEvent;
import ist.palcom.services.communication.rascal.comm.MessageSensor;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.messages.MediaDownNotification;
import ist.palcom.services.communication.rascal.core.messages.RascalXMLFactory;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanMediaNE;
import ist.palcom.services.communication.rascal.core.notificationevent.ReceivedMessageNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.sensor.Sensor;
import ist.palcom.services.communication.rascal.core.sensor.SensorEnablingException;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;
import ist.palcom.services.communication.rascal.mal.RascalMediaManagerHelper;
import ist.palcom.xml.XMLFactory;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.SimpleBehaviour;
import jade.util.Logger;

public class CommunicationSH extends SimpleBehaviour {

    private Sensor mySensor;
    private XMLFactory factory;
    private XMLFactory rascalFactory;
    /**
     * Set when the discovery factory throws on the parsed part, and used to choose the placeholder
     * shown in ReceivedMessageNE. It is reset at the start of every action call, so one failure
     * never carries over to the next event.
     */
    private boolean raw;

    // logging facility for this behaviour
    private Logger myLogger = Logger.getMyLogger(this.getClass().getName());

    public CommunicationSH(Agent ag, String srvName) {
        super(ag);
        setBehaviourName(srvName);
        mySensor = new MessageSensor(ag, srvName);
        factory = new DiscoveryInfoXMLFactory();
        rascalFactory = new RascalXMLFactory();

        // If enabling fails, the error is only logged and construction still succeeds.
        try {
            mySensor.setEnabled(true);
        } catch (SensorEnablingException see) {
            myLogger.log(Logger.SEVERE, "Could not enable sensor: " + see.getMessage());
        }
    }

    public void action() {
        raw = false;
        // A non-blocking read: null means the queue is empty.
        SensorEvent event = mySensor.nextEvent();
        if (event == null) {
            // block() suspends this behaviour until the agent is woken, for example by the
            // putO2AObject call in Sensor.postEvent; action then runs again.
            block();
        } else {
            // Removes one of the placeholder objects that Sensor.postEvent puts on the agent's O2A
            // queue for each accepted event.
            myAgent.getO2AObject();
            
            if(event instanceof HBEvent){
                // The device ID comes from the heartbeat itself. A heartbeat without one raises no
                // notification, but it still reaches the media manager below.
                DeviceID deviceID = ((HBEvent)event).getEvent().getHeartBeat().getDeviceID();
                if(deviceID != null){
                    // This PRDDevice is built from the device ID alone.
                    PRDDevice info = new PRDDevice(deviceID);
                    ((RascalAgent)myAgent).notify(new RemoteDeviceAppearedNE(info, ((HBEvent)event).getTechnology()));
                }
                
                //propagation to media manager
                propagateHBEvent(((HBEvent)event).getEvent());
            }else if (event instanceof MessageEvent) {
                
                MessageEvent messageEvent = (MessageEvent) event;
                myAgent.getO2AObject();

                //for multipart messages only part 1 is parsed
                Message part;
                // Only part 1 of a multipart message is parsed. The whole message is still copied
                // for the notification and propagated below.
                if(messageEvent.getMessage() instanceof MultiPartMessage){
                    part = ((MultiPartMessage)messageEvent.getMessage()).getPart(1);
                }else{
                    part = messageEvent.getMessage();
                }
                try {
                   
                    // Any exception here, including a payload that is not XML, only sets raw; the
                    // cleaning check and the received-message notification still follow.
                    Object obj = factory.createFromXMLData(part.getData(), 0, part.getDataLength());
                    if (obj instanceof InfoEvent) {
                        
                        PRDData info = ((InfoEvent) obj).getInfo();
                        if (info instanceof PRDDevice) {
                            ((RascalAgent) myAgent).notify(new RemoteDeviceAppearedNE((PRDDevice) info, messageEvent.getTechnology()));
                        } else if (info instanceof PRDServiceList) {
                            ((RascalAgent) myAgent).notify(new RemoteServicesAppearedNE((PRDServiceList) info));
                        }
                    }else if(obj instanceof PRDDeviceRequest){
                        // A device request carries no device description, so one is built from the
                        // message's sender device ID, with the other constructor arguments fixed.
                        PRDDevice device = new PRDDevice(null, new DeviceID(messageEvent.getMessage().getSenderDeviceID()), null, (byte) 71, null, null);
                        ((RascalAgent) myAgent).notify(new RemoteDeviceAppearedNE(device, messageEvent.getTechnology()));
                    }
                    
                } catch (Exception e) {
                    raw = true;
                }

                //check for a media down (cleaning) notification
                try{
                    // Parses the same part again with the rascal factory. A parse failure only
                    // means the message is not a cleaning notification.
                    Object media = rascalFactory.createFromXMLData(part.getData(), 0, part.getDataLength());
                    if(media instanceof MediaDownNotification){
                        myLogger.log(Logger.INFO, "Received a cleaning message");
                        ((RascalAgent) myAgent).notify(new CleanMediaNE(((MediaDownNotification)media).getURL()));
                        // Returning here means a cleaning message raises no ReceivedMessageNE and
                        // is not passed to the media manager.
                        return;
                    }
                }catch(Exception e){
                    //nothing to do..
                }
                
                // The notification gets getCopy() of the whole message, while the original goes to
                // the media manager. If the discovery parse failed, it instead gets a message
                // holding the bytes of the text "raw data", encoded in the platform default
                // charset. Messages that parsed as discovery data still reach this step.
                Message toDisplay = messageEvent.getMessage().getCopy();
                if (raw) {
                    toDisplay = new Message("raw data".getBytes());
                }

                ((RascalAgent) myAgent).notify(new ReceivedMessageNE(toDisplay, new URN(messageEvent.getMessage().getSenderDeviceID()), messageEvent.getTechnology()));
                // The agent is notified before the media manager receives the message.
                propagateMessage(messageEvent.getMessage());
            }
        }
    }

    /**
     * Looks up the media manager's helper by service name on every call. On a ServiceException the
     * stack trace is printed and the message is not forwarded.
     */
    private void propagateMessage(Message msg) {
        try {
            RascalMediaManagerHelper helper = (RascalMediaManagerHelper) myAgent.getHelper("ist.palcom.services.communication.rascal.mal.RascalMediaManager");
            helper.msgReceived(msg);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as propagateMessage, but hands the heartbeat to hbReceived; on failure it is not
     * forwarded.
     */
    private void propagateHBEvent(HeartBeatEvent event){
        try {
            RascalMediaManagerHelper helper = (RascalMediaManagerHelper) myAgent.getHelper("ist.palcom.services.communication.rascal.mal.RascalMediaManager");
            helper.hbReceived(event);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always false, so JADE keeps rescheduling action and the behaviour never completes on its
     * own.
     */
    public boolean done() {
        return false;
    }

    /**
     * Disables the sensor, because Sensor.postEvent queues events only while isEnabled() is true.
     * A failure is only logged, and 0 is returned either way.
     */
    public int onEnd() {
        try {
            mySensor.setEnabled(false);
        } catch (SensorEnablingException see) {
            myLogger.log(Logger.SEVERE, "Could not disable sensor: " + see.getMessage());
        }

        return 0;
    }
}
