package ist.palcom.simulated.geotagger;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/**
 * Photo service of the camera device: takes a photo on request and notifies subscribers when a
 * photo has been taken.
 * 
 */
public class PhotoService extends AbstractService {

  private CameraDevice device;
  private CommandThread commandThread;

  public PhotoService(CameraDevice device) throws IOException {
    super(device.getDeviceContext(), "Photo", true, false, (byte) 49, "P1", false, "1", "Photo service",
        createServiceProxy(),
        new LocalSID(device.getDeviceInfo().getDeviceID(), device.getDeviceContext().getNewLocalSIDString()));

    // The service type is fixed as TF37; the instance number comes from the context.
    ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF37", new DeviceID("X:1"), "TF37", null, null, null,
        null);
    setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID, context
        .getNewInstanceNumber(serviceID)));

    commandThread = new CommandThread();
    // The receiver is registered here, but commands are handled only once start schedules the
    // thread.
    getServiceProxy().addInCommandReceiver(commandThread);

    this.device = device;
  }

  @Override
  public void start() throws IOException {
    // Start command thread
    context.getScheduler().scheduleThread(commandThread);

    super.start();
  }

  @Override
  public void stop() throws IOException {
    commandThread.terminate();

    super.stop();
  }

  static ServiceProxy createServiceProxy() {
    ServiceProxy sp = new ServiceProxy("photo");
    sp.addControlItemAndInfo(new Command("takePhoto", "in"));
    // photoTaken is the out command that photoTaken() sends, with the photo; takePhoto is the only
    // in command.
    Command photoTakenCommand = new Command("photoTaken", "out");
    photoTakenCommand.addParamAndInfo(new Param("img", "image/jpeg"));
    sp.addControlItemAndInfo(photoTakenCommand);
    return sp;
  }

  /**
   * Send an out command in the service proxy to notify subscribers that a photo has been taken.
   */
  void photoTaken(byte[] imageData) {
    // The lookup ID must match the name given in createServiceProxy.
    Command command = (Command) getServiceProxy().findItem("photoTaken");
    command.getParam("img").setData(imageData);
    command.invoke();
  }

  /**
   * Thread that handles incoming commands to this service.
   * 
   */
  private class CommandThread extends PalcomPriorityThread {

    @Override
    public void run() {
      while (true) {
        CommandEvent e = (CommandEvent) waitEvent();

        if ("takePhoto".equals(e.getCommand().getID())) {
          // Runs on the command thread, not the GUI thread.
          device.takePhoto();
        }
      }
    }

  }
}
