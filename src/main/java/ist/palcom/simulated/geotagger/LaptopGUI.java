package ist.palcom.simulated.geotagger;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.widgets.ImagePanel;

import java.awt.BorderLayout;
import java.net.URL;

/**
 * A simple GUI for the laptop device.
 * 
 */
public class LaptopGUI extends AbstractSimulatedDeviceGUI {

  /**
   * Looked up in this class's package; the result is null if the image is not there.
   */
  private final URL IMAGE_URL = getClass().getResource("powerbook.jpg");

  /**
   * Construct a LaptopGUI instance that displays the contents of a Laptop.
   * 
   * @param deviceID
   *          deviceID of the laptop
   */
  public LaptopGUI(DeviceID deviceID) {
    super(deviceID);
    setResizable(false);

    getContentPane().setLayout(new BorderLayout());

    ImagePanel imagePanel = new ImagePanel(IMAGE_URL);
    getContentPane().add(imagePanel, BorderLayout.CENTER);
    // The null layout places no children; the panel only shows the image.
    imagePanel.setLayout(null);

    // Sizes the window to the image panel; since resizing is off, it stays at that size.
    pack();
  }

  @Override
  protected AbstractDevice createDevice(DeviceID deviceID) {
    // Unlike the GPS device, the laptop gets no reference to its GUI.
    return new Laptop(deviceID);
  }

}
