/*
 * Helper interface of the media manager service. NAME is the key agents pass to getHelper, as
 * IngoingMessageSensor does. The command-name constants are the strings CommandSourceSink.consume
 * compares against to pick a handler. Each declared operation can fail with a ServiceException.
 */
package ist.palcom.services.communication.rascal.mal;

import ist.palcom.mal.HeartBeatEvent;
import ist.palcom.mal.Message;
import ist.palcom.services.communication.rascal.VideoEvent;
import ist.palcom.services.communication.rascal.core.sensor.EventSink;

import jade.core.ServiceException;
import jade.core.ServiceHelper;

public interface RascalMediaManagerHelper extends ServiceHelper {
    public static final String NAME = "ist.palcom.services.communication.rascal.mal.RascalMediaManager";
    public static final String MESSAGE_RECEIVED = "Message-Received";
    public static final String HB_RECEIVED = "HB-Received";
    public static final String REGISTER_SENSOR = "Register-Sensor";
    public static final String DEREGISTER_SENSOR = "Deregister-Sensor";
    public static final String ADAPT_VIDEO = "Adapt-Video";
    
    /**
     * Lists the five command names declared above, the same five that CommandSourceSink.consume
     * dispatches on; a new command name needs adding here and there.
     */
    public static final String[] OWNED_COMMANDS = {
    	RascalMediaManagerHelper.MESSAGE_RECEIVED,
    	RascalMediaManagerHelper.HB_RECEIVED,   		
    	RascalMediaManagerHelper.REGISTER_SENSOR,
    	RascalMediaManagerHelper.DEREGISTER_SENSOR,
    	RascalMediaManagerHelper.ADAPT_VIDEO
    };
    
    public void msgReceived(Message msg) throws ServiceException;
    
    public void hbReceived(HeartBeatEvent event) throws ServiceException;
    
    public void registerSensor(EventSink sensor) throws ServiceException;
    
    public void deregisterSensor(EventSink sensor) throws ServiceException;
    
    public void adaptVideo(VideoEvent videoEvent) throws ServiceException;

}
