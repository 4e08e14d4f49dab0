package ist.palcom.simulated.geotagger;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

import javax.imageio.IIOImage;

/**
 * Puts the latest GPS position into photos: "position" keeps the position, and each photo that
 * comes in with "image" goes out again with "taggedImage", the position added as a JPEG comment.
 * 
 */
public class CoordinateStufferService extends AbstractService {

  private static final ServiceID SERVICE_ID = new ServiceID(new DeviceID("X:1"), "TF38", new DeviceID("X:1"), "TF38",
      null, null, null, null);

  private CommandThread commandThread;
  private JPEGHandler jpegHandler = new JPEGHandler();
  /**
   * The latest position received, or null before the first one.
   */
  Position position;

  /**
   * The receiver is set here, but the thread runs only once start schedules it.
   */
  public CoordinateStufferService(DeviceContext context) throws IOException {
    super(context, "Coordinate stuffer", true, false, (byte) 49, "P1", false, "1",
        "Adds the GPS position to photos", createServiceProxy());

    commandThread = new CommandThread();
    getServiceProxy().addInCommandReceiver(commandThread);
  }

  public CoordinateStufferService(DeviceContext context, ServiceInstanceID serviceInstanceID) throws IOException {
    this(context);
    setServiceInstanceID(serviceInstanceID);
  }

  @Override
  public ServiceID getServiceID() {
    return SERVICE_ID;
  }

  @Override
  public void start() throws IOException {
    context.getScheduler().scheduleThread(commandThread);
    super.start();
  }

  @Override
  public void stop() throws IOException {
    commandThread.terminate();
    super.stop();
  }

  /**
   * Static because it runs inside the super call, before the instance exists. CommandThread
   * matches these IDs: "position" and "image" come in, "taggedImage" goes out.
   */
  static ServiceProxy createServiceProxy() {
    ServiceProxy sp = new ServiceProxy("stuffer");
    Command positionCommand = new Command("position", "in");
    positionCommand.addParamAndInfo(new Param("position", Position.MIME_TYPE));
    sp.addControlItemAndInfo(positionCommand);
    Command imageCommand = new Command("image", "in");
    imageCommand.addParamAndInfo(new Param("img", "image/jpeg"));
    sp.addControlItemAndInfo(imageCommand);
    Command taggedImageCommand = new Command("taggedImage", "out");
    taggedImageCommand.addParamAndInfo(new Param("img", "image/jpeg"));
    sp.addControlItemAndInfo(taggedImageCommand);
    return sp;
  }

  /**
   * Returns the JPEG image with the latest position added as a comment (unchanged if no position
   * has come yet).
   */
  byte[] stuff(byte[] imageData) throws IOException {
    // jpegHandler reads and rebuilds the image even when there is no position.
    IIOImage iioImage = jpegHandler.readImage(imageData);
    if (position != null) {
      jpegHandler.addToMetadata(iioImage, position.toWGS84String());
    }
    return jpegHandler.getImageData(iioImage);
  }

  /**
   * Thread that handles incoming commands.
   * 
   */
  private class CommandThread extends PalcomPriorityThread {

    @Override
    public void run() {
      // Each event is handled fully before the next. Within this class, position and the
      // taggedImage command are only touched on this thread.
      while (true) {
        CommandEvent event = (CommandEvent) waitEvent();
        try {
          if ("position".equals(event.getCommand().getID())) {
            // A new position replaces the old one, and photos that come after it carry it.
            position = new Position(event.getCommand().getParam("position").getData());
          } else if ("image".equals(event.getCommand().getID())) {
            // The shared taggedImage command is filled and invoked at once, on this thread.
            Command command = (Command) getServiceProxy().findItem("taggedImage");
            command.getParam("img").setData(stuff(event.getCommand().getParam("img").getData()));
            command.invoke();
          }
        } catch (Exception e) {
          // A malformed position or image is printed and dropped.
          e.printStackTrace();
        }
      }
    }
  }
}
