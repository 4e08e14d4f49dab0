package ist.palcom.simulated.geotagger;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.DeviceID;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A simulated back-end server with a photo database: photos sent to its service are stored with
 * their metadata comments and shown in its GUI.
 * 
 */
public class BackendServerDevice extends AbstractUDPDevice {

  private BackendServerDeviceGUI gui;
  private PhotoDBService photoDBService;

  public BackendServerDevice(DeviceID deviceID, BackendServerDeviceGUI gui) {
    super(deviceID);
    this.gui = gui;
  }

  /**
   * The service is added and started before super.initDevice, and stopDevice takes them down in
   * the reverse order.
   */
  @Override
  protected void initDevice() throws IOException {
    photoDBService = new PhotoDBService(this);
    context.addServiceAtDeviceLevel(photoDBService);
    photoDBService.start();

    super.initDevice();
  }

  @Override
  protected void stopDevice() throws IOException {
    photoDBService.stop();
    super.stopDevice();
  }

  /**
   * Stores an image and its metadata in the database.
   */
  void storeImage(BufferedImage image, String[] metadata) {
    // The image and metadata are handed to the GUI, which lists and shows them.
    gui.addImage(image, metadata);
  }
}
