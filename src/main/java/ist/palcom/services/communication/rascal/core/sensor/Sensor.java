package ist.palcom.services.communication.rascal.core.sensor;

import jade.core.Agent;
import jade.util.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * This represents a generic <code>Sensor</code> object.<br>A sensor queues the
 * events it accepts while enabled and wakes up its owner agent, which can then
 * fetch them with <code>nextEvent()</code>.
 * 
  */
public abstract class Sensor implements EventSink {

    /**
     * Owner agent; it is woken through its O2A queue whenever an event is posted.
     */
    protected Agent myAgent;

    // list of received events
    private List eventQueue = new LinkedList();

    /**
     * Built from the agent name, service name and creation time in milliseconds, so two sensors of
     * the same agent and service created in the same millisecond get the same id.
     */
    protected String sensorId;

    // sensor state
    protected boolean enabled = false;
    
    protected String issuingSrvName;
    
    // logging facility for this behaviour
    private Logger myLogger = Logger.getMyLogger(this.getClass().getName());

    /**
     * Constructor.
     *
     * @param ag - the agent this sensor is created for.
     */
    protected Sensor(Agent ag, String issuingSrvName) {
        // ag must not be null, since the id below reads its local name.
        this.myAgent = ag;
        this.issuingSrvName = issuingSrvName;
        
        // generates an unique identifier for subscription
        sensorId = ag.getLocalName() + "-" + this.issuingSrvName + "-subscr-" + new java.util.Date().getTime();
    }

    /**
     * Returns the state of this sensor.
     *
     * @return if the sensor is enabled, false otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * @return - the agent that created the object.
     */
    public String getOwner() {
        return myAgent.getLocalName();
    }

    /**
     * @return - the service that created the object.
     */
    public String getServiceName() {
        return issuingSrvName;
    }

    /**
     * @return - the unique id of this calbback.
     */
    public String getUniqueId() {
        return sensorId;
    }

    /**
     * Non-blocking read of the next captured event.
     *
     * @return - the oldest queued event, or null if the queue is empty.
     */
    public SensorEvent nextEvent() {
        SensorEvent retEvent = null;
        // The queue is guarded by its own monitor because postEvent holds both the sensor lock and
        // this one, while readers take only this one.
        synchronized (eventQueue) {
            if (!eventQueue.isEmpty())
                retEvent = (SensorEvent) ((LinkedList) eventQueue).removeFirst();
            // Wakes any thread waiting on the queue, whether or not an event was taken.
            eventQueue.notifyAll();
        }

        return retEvent;
    }

    /**
     * Shuts down the sensor by disabling it.
     */
    public void shutdown() throws SensorEnablingException {
        setEnabled(false);
    }
    
    /**
     * Enables or disables this <code>Sensor</code>.
     *
     * @param flag - a boolean value telling whther to enable or disable 
     *               the sensor.
     *
     * @exception SensorEnablingException - if an error occurs while trying to
     * enable or disable the sensor.
     */
    abstract public void setEnabled(boolean flag) throws SensorEnablingException;


    /**
     * posts an event to the queue if the sensor is enabled and accepts it,
     * then wakes up the owner agent.
     *
     * @param ev - the event object to post into the event queue.
     */
    public synchronized boolean postEvent(SensorEvent ev) {
        boolean retValue = false;
        // Events arriving while disabled are dropped and postEvent returns false.
        if (accepts(ev) && isEnabled()) {
            myLogger.log(Logger.FINER, "posting " + ev.getClass().getName() + " to " + this.getClass().getName());
            synchronized (eventQueue) {
                ((LinkedList) eventQueue).addLast(ev);
                eventQueue.notifyAll();
                try {
                    // One O2A object is put per queued event, so the owner's behaviour gets
                    // rescheduled; each handler takes one back out with getO2AObject for each
                    // event it consumes.
                    myAgent.putO2AObject(new Object(), false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The event counts as accepted even if putting the O2A object was interrupted,
                // because it is already in the queue.
                retValue = true;
            }
        }

        return retValue;
    }

    public void cleanEventQueue(){
        // Clears without taking the queue lock, unlike nextEvent and postEvent.
        eventQueue.clear();
    }

    abstract public boolean accepts(SensorEvent evt);
    
}
