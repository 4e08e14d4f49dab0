package ist.palcom.simulated.geotagger;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

/**
 * A simulated GPS device. Its service "GPS" sends out the position ("position", as a NMEA 0183
 * sentence) each time the device is moved.
 * 
 */
public class GPSDevice extends AbstractUDPDevice {

  /**
   * Degrees moved for each pixel the mouse is dragged.
   */
  private static final double DEGREES_PER_PIXEL = 0.001;

  private GPSDeviceGUI gui;
  private AbstractService gpsService;
  /**
   * Starting position, which move changes in place.
   */
  private Position position = new Position(55.7, true, 13.2, true);

  public GPSDevice(DeviceID deviceID, GPSDeviceGUI gui) {
    super(deviceID);
    this.gui = gui;
  }

  @Override
  protected void initDevice() throws IOException {
    ServiceProxy sp = new ServiceProxy("gps");
    Command positionCommand = new Command("position", "out");
    positionCommand.addParamAndInfo(new Param("position", Position.MIME_TYPE));
    sp.addControlItemAndInfo(positionCommand);
    gpsService = new AbstractService(context, "GPS", true, false, (byte) 49, "P1", false, "1", "GPS position", sp);
    context.addServiceAtDeviceLevel(gpsService);
    gpsService.start();

    super.initDevice();
    // Shows the starting position once the device is up. Nothing is sent until the first move.
    gui.setPositionText(position.toWGS84String());
  }

  @Override
  protected void stopDevice() throws IOException {
    gpsService.stop();
    super.stopDevice();
  }

  /**
   * Moves the device by a mouse drag of dx pixels to the right and dy pixels down (up is north),
   * shows the new position and sends it out.
   */
  void move(int dx, int dy) {
    // Screen y grows downward, hence -dy. A drag 10 px right and 20 px up adds 0.02 to latitude
    // and 0.01 to longitude.
    position.move(-dy * DEGREES_PER_PIXEL, dx * DEGREES_PER_PIXEL);
    // Taken now, so the thread sends this move's position even if another move changes it first.
    final String nmea0183 = position.toNMEA0183String();
    gui.setPositionText(position.toWGS84String());
    context.getScheduler().scheduleThread(new PalcomPriorityThread() {
      public void run() {
        Command command = (Command) gpsService.getServiceProxy().findItem("position");
        command.getParam("position").setData(nmea0183.getBytes());
        command.invoke();
      }
    });
  }
}
