/*
 * Turns events from an ErrorSensor into agent notifications. Each action call takes at most one
 * queued event and blocks when there is none. A RemoteDeviceDisappearedEvent becomes a
 * RemoteDeviceDisappearedNE. Any other event is treated as an ErrorEvent: its source media manager
 * yields a protocol name, which is logged for network errors and sent in a MediaDownNE. The
 * behaviour never finishes on its own, and onEnd disables the sensor.
 */
package ist.palcom.services.communication.rascal.core.sensorhandler;

import ist.palcom.mal.AbstractMediaManager;
import ist.palcom.services.communication.rascal.comm.ErrorEvent;
import ist.palcom.services.communication.rascal.comm.ErrorSensor;
import ist.palcom.services.communication.rascal.comm.RemoteDeviceDisappearedEvent;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.MediaDownNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceDisappearedNE;
import ist.palcom.services.communication.rascal.core.sensor.Sensor;
import ist.palcom.services.communication.rascal.core.sensor.SensorEnablingException;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

import jade.core.Agent;
import jade.core.behaviours.SimpleBehaviour;
import jade.util.Logger;

import java.io.IOException;
import java.net.NoRouteToHostException;

public class ErrorSH extends SimpleBehaviour {

    private Sensor mySensor;
    // logging facility for this behaviour
    private Logger myLogger = Logger.getMyLogger(this.getClass().getName());

    public ErrorSH(Agent ag, String srvName) {
        super(ag);
        setBehaviourName(srvName);
        mySensor = new ErrorSensor(ag, srvName);

        try {
            mySensor.setEnabled(true);
        } catch (SensorEnablingException see) {
            myLogger.log(Logger.SEVERE, "Could not enable sensor: " + see.getMessage());
        }
    }

    public void action() {
        SensorEvent anEvent = mySensor.nextEvent();
        if (anEvent == null) {
            block();
        } else {
            // Drops the O2A placeholder that Sensor.postEvent added for this event.
            myAgent.getO2AObject();
            //a remote device disappeared
            if (anEvent instanceof RemoteDeviceDisappearedEvent) {
                ((RascalAgent) myAgent).notify(new RemoteDeviceDisappearedNE(((RemoteDeviceDisappearedEvent)anEvent).getRemoteDevice(),((RemoteDeviceDisappearedEvent)anEvent).getTechnoogy()));
                // Returning here keeps this event type away from the ErrorEvent cast below.
                return;
            }

            // Every other event the sensor queues must be an ErrorEvent, or this cast throws.
            ErrorEvent errorEvent = (ErrorEvent) anEvent;

            // The protocol comes from the first default group address of the media manager that
            // raised the error, so that manager must have at least one address.
            String protocol = AbstractMediaManager.getProtocol(((AbstractMediaManager) errorEvent.getEvent().getSource()).getDefaultGroupAddresses()[0]);
            // NoRouteToHostException is a subclass of IOException, so it must be tested first to
            // get its own log message. Errors of any other type are not logged, but they still
            // produce a MediaDownNE.
            if (errorEvent.getEvent().getError() instanceof NoRouteToHostException) {

                myLogger.log(Logger.SEVERE, "Got a NoRouteToHostException. Unable to send message over " + protocol + " protocol!");
            } else if (errorEvent.getEvent().getError() instanceof IOException) {
                myLogger.log(Logger.SEVERE, "Got a IOException. Unable to send message over " + protocol + " protocol!");
            }
            ((RascalAgent) myAgent).notify(new MediaDownNE(protocol));
        }
    }

    public boolean done() {
        return false;
    }

    public int onEnd() {
        try {
            mySensor.setEnabled(false);
        } catch (SensorEnablingException see) {
            myLogger.log(Logger.SEVERE, "Could not disable sensor: " + see.getMessage());
        }

        return 0;
    }
}
