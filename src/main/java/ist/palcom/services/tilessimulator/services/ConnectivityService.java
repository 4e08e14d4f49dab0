/*
 * Publishes an outgoing connectivityUpdate command with one text parameter named param. The
 * constructor sets the service identity and hands a private listener thread to the media manager,
 * which must be an IRMediaManager or the cast fails. start schedules that thread before starting
 * the service, and stop terminates it first. The thread turns each ConnectivityUpdateEvent it
 * receives into one invocation of the command.
 */
package ist.palcom.services.tilessimulator.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.mal.StopEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.communication.IRMediaManager;

import java.io.IOException;

/**
 * Sends a connectivityUpdate command for each connectivity change reported by the IR media manager.
 */
public class ConnectivityService extends AbstractService {

  private ConnectivityListener connectivityListener;

  public ConnectivityService(DeviceContext context) throws IOException {
    super(
            context,
            "ConnectivityService",      //serviceType
            true,                       //wireless
            false,                      //encryption
            (byte)0x31,                 //version
            "P1",                       //authURL
            false,                      //logicallyClosed
            "1",                        //serviceCompleteness
            "Keeps track of which tiles the tile is connected to",
            createServiceProxy(),
            new LocalSID(context.getDeviceInfo().getDeviceID(),
                         context.getNewLocalSIDString()));

    ServiceID connectivityServiceID = new ServiceID(
            new DeviceID("X:1"), //devicetype
            "TF44", //ttfinitaiveID
            new DeviceID("X:1"), //ontology
            "TF44", //taxonomy ID
            null, null, null, null);
    // The instance number is obtained from the context for this service ID.
    setServiceInstanceID(new ServiceInstanceID(
            context.getDeviceInfo().getDeviceID(), //device
            connectivityServiceID,
            context.getNewInstanceNumber(connectivityServiceID)));

    
    this.connectivityListener = new ConnectivityListener();
    this.connectivityListener.owner = this;
    ((IRMediaManager)context.getMediaManager()).addConnectivityListener(
            this.connectivityListener);
  }

  public void start() throws IOException {
    // The listener runs on the context scheduler and is scheduled before the service itself
    // starts.
    context.getScheduler().scheduleThread(this.connectivityListener);
    super.start();
  }

  public void stop() throws IOException {
    this.connectivityListener.terminate();
    super.stop();
  }

  public static ServiceProxy createServiceProxy() {
    ServiceProxy sd = new ServiceProxy("connectivity");
    Command connectivityUpdate = new Command("connectivityUpdate", "out");
    connectivityUpdate.addParamAndInfo(new Param("param", "text/plain"));
    sd.addControlItemAndInfo(connectivityUpdate);
    return sd;
  }

  private class ConnectivityListener extends PalcomPriorityThread {

    ConnectivityService owner;

    public void run() {
      while (true) {
        Event e = waitEvent();
        // A StopEvent terminates the listener; any event type other than these two is ignored and
        // the loop waits again.
        if (e instanceof StopEvent) {
          terminate();
          continue;
        }
        else if ( e instanceof ConnectivityUpdateEvent) {
          ConnectivityUpdateEvent ce = (ConnectivityUpdateEvent)e;
          Command command = (Command)getServiceProxy().findItem("connectivityUpdate");
          // Port and interface ID are joined by one space, so port 2 and interface abc give "2
          // abc".
          String updateString = ce.port+" "+ce.interfaceID;
          // getBytes encodes with the platform default charset.
          command.getParam("param").setData(updateString.getBytes());
          command.invoke();
          continue;
        }
      }
    }
  };
}
