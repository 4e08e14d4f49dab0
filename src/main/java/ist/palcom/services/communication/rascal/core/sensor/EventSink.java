package ist.palcom.services.communication.rascal.core.sensor;

/**
 * 
 * This interface must be implemented by all classes that are interested in receiving
 * events originated by some source <code>Sensor</code> instance.
 * 
 */
public interface EventSink {
    
    /**
     * Name of the service that issued this sink.
     */
    public String getServiceName();

    /**
     * @return - the agent that created the object.
     */
    public String getOwner();

    /**
     * @return - the unique id of this calbback.
     */
    public String getUniqueId();

    /**
     * Callback method invoked when an event has been 
     * captured and should be signalled to the entity that implements this interface.
     *
     * @param ev - the captured event.
     *
     * @return true if the event has been accepted, false otherwise.
     */
    public boolean postEvent(SensorEvent ev);
    
    /**
     * Filter applied before an event is queued; postEvent in Sensor queues only events for which
     * this returns true.
     */
    public boolean accepts(SensorEvent evt);

}
