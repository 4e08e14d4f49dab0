package ist.palcom.services.communication.rascal.core.messages;

import ist.palcom.rascal.internalevent.RegisterHeartBeatEvent;
import ist.palcom.rascal.internalevent.StartReceiverRequest;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

/**
 * Creates the messages RASCAL exchanges itself, with the local device and with its peers.
 */
public class RascalXMLFactory extends XMLFactory {

    /**
     * Maps a tag name to a new, empty message object of the matching class; three names are known.
     */
    protected XMLRepresentable createFromTagName(String tagName) throws XMLException {
        if (tagName.equals("MediaDownNotification")) {
            // The no-argument constructor leaves the URL unset; initializeFromElement reads it
            // from the url attribute.
            return new MediaDownNotification();
        } else if (tagName.equals("StartReceiverRequest")) {
            return new StartReceiverRequest();
        } else if (tagName.equals("RegisterHeartBeatEvent")) {
            return new RegisterHeartBeatEvent();
        }
        // Names must match exactly and by case; any other tag throws rather than returning null.
        throw new XMLException("Element unsupported: " + tagName);
    }
}
