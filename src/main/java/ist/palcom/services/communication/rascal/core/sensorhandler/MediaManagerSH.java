/*
 * Routes messages taken from an IngoingMessageSensor. An event with a URN is sent through the
 * agent's SenderBehaviour: over every technology known for that URN when it is a broadcast,
 * otherwise over the one technology chosen by getPreferredTechnology. An event without a URN is a
 * local message. Its data is parsed with the rascal XML factory, and a StartReceiverRequest makes
 * the communication service start receiving on the request's URL. Each action call handles at most
 * one event and blocks when the queue is empty, and the behaviour never finishes on its own.
 */
package ist.palcom.services.communication.rascal.core.sensorhandler;

import ist.palcom.mal.Message;
import ist.palcom.rascal.internalevent.StartReceiverRequest;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.behaviors.SenderBehaviour;
import ist.palcom.services.communication.rascal.core.messages.RascalXMLFactory;
import ist.palcom.services.communication.rascal.core.sensor.Sensor;
import ist.palcom.services.communication.rascal.core.sensor.SensorEnablingException;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;
import ist.palcom.services.communication.rascal.mal.IngoingMessageEvent;
import ist.palcom.services.communication.rascal.mal.IngoingMessageSensor;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;

import jade.core.Agent;
import jade.core.ServiceException;
import jade.core.behaviours.SimpleBehaviour;
import jade.util.Logger;
import jade.util.leap.Iterator;
import jade.util.leap.List;

public class MediaManagerSH extends SimpleBehaviour {

    private Sensor mySensor;
    // logging facility for this behaviour
    private Logger myLogger = Logger.getMyLogger(this.getClass().getName());

    private XMLFactory rascalFactory;

    public MediaManagerSH(Agent ag, String srvName) {
        super(ag);
        setBehaviourName(srvName);
        mySensor = new IngoingMessageSensor(ag, srvName);
        rascalFactory = new RascalXMLFactory();
        try {
            mySensor.setEnabled(true);
        } catch (SensorEnablingException see) {
            myLogger.log(Logger.SEVERE, "Could not enable sensor: " + see.getMessage());
        }
    }

    public void action() {

        // The cast requires the sensor to queue only IngoingMessageEvent objects; null means the
        // queue is empty.
        IngoingMessageEvent anEvent = (IngoingMessageEvent) mySensor.nextEvent();
        if (anEvent != null) {
            // Drops the O2A placeholder that Sensor.postEvent added for this event.
            myAgent.getO2AObject();

            try {

                if (anEvent.getUrn() != null) {

                    List tech = ((RascalAgent) myAgent).getTechnologies(anEvent.getUrn());

                    // If no technology is known for the URN, the message is dropped without a log
                    // entry. This check also guarantees getPreferredTechnology a non-empty list.
                    if (tech == null || tech.size() == 0) {
                        return;
                    }
                    if (anEvent.getBroadcast()) {
                        //we broadcast
                        Iterator it = tech.iterator();
                        // Sends once per technology, in list order.
                        while (it.hasNext()) {
                            String technology = (String) it.next();
                            // A null entry ends action at once: technologies before it have
                            // already been sent to, and those after it are skipped.
                            if (technology == null) {
                                return;
                            }

                            ((SenderBehaviour) ((RascalAgent) myAgent).getSenderBehaviour()).sendMessage(anEvent.getMsg(), anEvent.getUrn(), technology);
                        }
                        return;
                    } else {
                        String preferresTechnology = getPreferredTechnology(tech);
                        ((SenderBehaviour) ((RascalAgent) myAgent).getSenderBehaviour()).sendMessage(anEvent.getMsg(), anEvent.getUrn(), preferresTechnology);
                        return;
                    }

                } else {
                    //a local message
                    Message message = anEvent.getMsg();

                    // Local messages are parsed with the rascal factory. Types other than
                    // StartReceiverRequest are ignored, and an XMLException is only printed.
                    Object obj = rascalFactory.createFromXMLData(message.getData(), 0, message.getDataLength());
                    if (obj instanceof StartReceiverRequest) {
                        URL url = ((StartReceiverRequest) obj).getURL();
                        startReceiving(url);
                    }
                    return;
                }
            } catch (XMLException e) {
                e.printStackTrace();
            }

        } else {
            block();
        }
    }

    /**
     * Always false, so JADE keeps rescheduling action.
     */
    public boolean done() {
        return false;
    }

    /**
     * Disables the sensor so that postEvent stops queuing events. A failure is only logged, and 0
     * is returned either way.
     */
    public int onEnd() {
        try {
            mySensor.setEnabled(false);
        } catch (SensorEnablingException see) {
            myLogger.log(Logger.SEVERE, "Could not disable sensor: " + see.getMessage());
        }

        return 0;
    }

    /**
     * Fetches the communication service helper by name and passes it the URL as a string. If the
     * service is unavailable, the error is logged and no receiver is started.
     */
    private void startReceiving(URL url) {
        try {
            CommunicationHelper helper = (CommunicationHelper) myAgent.getHelper("ist.palcom.services.communication.rascal.comm.Communication");
            helper.startReceiving(url.getString());
        } catch (ServiceException e) {
            myLogger.log(Logger.SEVERE, "Unable to get the communication service: " + e.getMessage());
        }
    }

    /**
     * Requires tech to be non-empty, which action ensures. A single entry is returned directly,
     * without consulting the communication service.
     */
    private String getPreferredTechnology(List tech) {

        if(tech.size()==1){
            return (String) tech.get(0);
        }

        //check user preference
        String preferred = null;
        // Takes the protocol of the first media entry marked preferred. If the service lookup
        // fails, preferred stays null and the first-element fallback applies.
        try {
            CommunicationHelper helper = (CommunicationHelper) myAgent.getHelper("ist.palcom.services.communication.rascal.comm.Communication");
            Iterator it = helper.getMedia().iterator();
            while (it.hasNext()) {
                MediaInfo media = (MediaInfo) it.next();
                if (media.isPreferred()) {
                    //user preference! Take the first technology that contains the string media
                    preferred = media.getProtocol();
                    break;
                }
            }
        } catch (ServiceException e) {
            myLogger.log(Logger.SEVERE, "Unable to get the communication service: " + e.getMessage());
        }

        // The match is by substring, not equality, and the first match in list order wins. For
        // example, with preferred "abc" and tech ["xy", "zabc"], indexOf finds "abc" in "zabc" at
        // index 1, so "zabc" is returned.
        if (preferred != null) {
            Iterator it = tech.iterator();
            while (it.hasNext()) {
                String technology = (String) it.next();
                if (technology.indexOf(preferred) >= 0) {
                    return technology;
                }
            }
        }

        //technology independence, take the first element in the list
        return (String) tech.get(0);
    }
}
