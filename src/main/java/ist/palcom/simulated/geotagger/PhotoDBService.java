/*
 * Photo database service of the back-end server device, exposing one in command, storePicture,
 * with a JPEG img parameter. A CommandThread registered as the proxy's command receiver waits for
 * events and passes storePicture image bytes to storeImage, which decodes them with JPEGHandler,
 * extracts the comment metadata and hands image and comments to the BackendServerDevice. start
 * schedules the thread before the inherited start, and stop terminates it before the inherited
 * stop.
 */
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

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.IIOImage;

public class PhotoDBService extends AbstractService {

  private BackendServerDevice device;
  private CommandThread commandThread;
  private JPEGHandler jpegHandler;

  public PhotoDBService(BackendServerDevice device) throws IOException {
    super(device.getDeviceContext(), "Photo DB", true, false, (byte) 49, "P1", false, "1", "Photo database service",
        createServiceProxy(), new LocalSID(device.getDeviceContext().getDeviceInfo().getDeviceID(), device
            .getDeviceContext().getNewLocalSIDString()));

    // The service ID is fixed to the TF36 type; the instance ID combines this device's ID with a
    // fresh instance number for that service ID.
    ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF36", new DeviceID("X:1"), "TF36", null, null, null,
        null);
    setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID, context
        .getNewInstanceNumber(serviceID)));

    this.device = device;
    jpegHandler = new JPEGHandler();

    commandThread = new CommandThread();
    // The receiver is attached at construction, while the thread itself is only scheduled in
    // start.
    getServiceProxy().addInCommandReceiver(commandThread);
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

  /**
   * Store an image in the back-end server device.
   * 
   * @param imageData
   *          binary data of JPEG image (including metadata)
   */
  private void storeImage(byte[] imageData) {
    // A storePicture command whose img parameter carries no data is ignored.
    if (imageData != null) {
      try {
        IIOImage iioImage = jpegHandler.readImage(imageData);
        BufferedImage image = (BufferedImage) iioImage.getRenderedImage();
        // Get the metadata comment from the image
        String[] metadata = jpegHandler.getMetadata(iioImage);
        // Call the back-end server device to store image in DB
        device.storeImage(image, metadata);
        // No longer needed, so release data
        image.flush();
        // Image and metadata are released only after the device has stored them.
        iioImage.getMetadata().reset();
      } catch (IOException e) {
        // A decode failure is printed and that picture is dropped; the command thread keeps
        // running.
        e.printStackTrace();
      }
    }
  }

  /**
   * Static so the proxy can be built inside the super constructor call, before any instance field
   * exists.
   */
  static ServiceProxy createServiceProxy() {
    ServiceProxy sp = new ServiceProxy("photodb");
    Command storePictureCommand = new Command("storePicture", "in");
    Param inImgParam = new Param("img", "image/jpeg");
    storePictureCommand.addParamAndInfo(inImgParam);
    sp.addControlItemAndInfo(storePictureCommand);
    return sp;
  }

  /**
   * Thread that handles incoming commands.
   * 
   */
  private class CommandThread extends PalcomPriorityThread {

    @Override
    public void run() {
      while (true) {
        // Blocks until the next event; each event is cast to CommandEvent, and command IDs other
        // than storePicture are ignored.
        CommandEvent event = (CommandEvent) waitEvent();
        if ("storePicture".equals(event.getCommand().getID())) {
          Param imgParam = event.getCommand().getParam("img");
          byte[] imageData = imgParam.getData();
          storeImage(imageData);
        }
      }
    }
  }

}
