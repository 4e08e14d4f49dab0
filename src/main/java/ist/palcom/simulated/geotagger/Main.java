package ist.palcom.simulated.geotagger;

import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.factory.DeviceFactoryException;

/**
 * Sample application that initiates devices for PhotoDB TF (TF36).
 * 
 */
public class Main {

  /**
   * Entry method that creates a number of objects and then quits.
   */
  public static void main(String[] args) {
    // Devices start in this order; the first failure skips all the remaining ones, since one catch
    // covers the whole block.
    try {
      GeoTaggerFactory factory = new GeoTaggerFactory();
      // Each GUI is named by its class name, so the factory can create it by name.
      factory.createAndStartDevice(new DeviceID("X:camera"), "My camera", CameraDeviceGUI.class.getName());
      factory.createAndStartDevice(new DeviceID("X:gps"), "My GPS", GPSDeviceGUI.class.getName());
      factory.createAndStartDevice(new DeviceID("X:laptop"), "My laptop", LaptopGUI.class.getName());
      factory.createAndStartDevice(new DeviceID("X:server"), "My server", BackendServerDeviceGUI.class.getName());
    } catch (DeviceFactoryException e) {
      System.err.println(e.getMessage());
    }
  }

}
