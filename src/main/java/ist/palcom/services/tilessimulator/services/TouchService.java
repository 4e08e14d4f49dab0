/*
 * Offers an outgoing touch command with no parameters. The constructor sets the service identity
 * and then registers the service with the media manager, which must be an IRMediaManager for the
 * cast to succeed. After that, each oneTouch call invokes the command once.
 */
package ist.palcom.services.tilessimulator.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.Tile;
import ist.palcom.services.tilessimulator.communication.IRMediaManager;

import java.io.IOException;

public class TouchService extends AbstractService {

  int lastTouch = 0;

  public TouchService(DeviceContext context, Tile tile) throws IOException {
    super(context,
          "TouchService",             //serviceType
          true,                       //wireless
          false,                      //encryption
          (byte) 0x31,                  //version
          "P1",                       //authURL
          false,                      //logicallyClosed
          "1",                        //serviceCompleteness
          "Forwards touch events from the tile",
          createServiceProxy(),
          new LocalSID(context.getDeviceInfo().getDeviceID(),
                       context.getNewLocalSIDString()));

    ServiceID touchServiceID = new ServiceID(
            new DeviceID("X:1"), //devicetype
            "TF46", //ttfinitaiveID
            new DeviceID("X:1"), //ontology
            "TF46", //taxonomy ID
            null, null, null, null);
    // The instance number comes from the context for this touch service ID.
    setServiceInstanceID(new ServiceInstanceID(
            context.getDeviceInfo().getDeviceID(), //device
            touchServiceID,
            context.getNewInstanceNumber(touchServiceID)));
    
    ((IRMediaManager)context.getMediaManager()).setTouchService(this);
  }

  public static ServiceProxy createServiceProxy() {
    ServiceProxy sd = new ServiceProxy("touchService");
    // With no parameters the command carries nothing but the fact that a touch happened.
    Command touch = new Command("touch","out");
    sd.addControlItemAndInfo(touch);
    return sd;
  }

  /**
   * Sends the touch command.
   */
  public void oneTouch() {
    ServiceProxy sd = getServiceProxy();
    // The command is found by its ID in this service's proxy on every call.
    Command command = (Command)sd.findItem("touch");
    command.invoke();

  }

}
