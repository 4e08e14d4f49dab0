package ist.palcom.simulated.geotagger;

import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.factory.AbstractDeviceFactory;
import ist.palcom.simulated.device.factory.DeviceFactoryException;
import ist.palcom.simulated.device.factory.DeviceFactoryGUI;

/**
 * Factory for creating GeoTagger instances.
 */
public class GeoTaggerFactory extends AbstractDeviceFactory {

  public GeoTaggerFactory() {
    // The list of device types is read from devicetypes.txt in this class's package.
    super(GeoTaggerFactory.class.getResource("devicetypes.txt"));
  }

  /**
   * Main routine.
   * 
   * @param args
   *          with the following optional arguments: {@code deviceType}
   */
  public static void main(String[] args) {
    final GeoTaggerFactory factory = new GeoTaggerFactory();

    // Exactly one argument starts a device without the GUI; no arguments, or more than one, open
    // the factory GUI.
    if (args.length == 1) {
      // A device type is given: start a single device, either existing (based on device ID) or new
      // (based on device type)
      DeviceID deviceID = new DeviceID(args[0]);
      try {
        factory.startDevice(deviceID);
      } catch (DeviceFactoryException e) {
        // The device was not found; assume instead that we want to create a new device
        String deviceType = args[0];
        try {
          // The same argument is reused as a device type. If this also fails, the error is only
          // printed.
          factory.createAndStartNewDevice(deviceType);
        } catch (DeviceFactoryException e1) {
          System.err.println(e1.getMessage());
        }
      }
    } else {
      // No device type is given: start GUI
      new DeviceFactoryGUI(factory);
    }
  }

}
