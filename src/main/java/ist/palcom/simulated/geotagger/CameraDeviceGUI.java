/*
 * Shows a camera picture in a window that cannot be resized, with an invisible shutter area placed
 * over it. A click on that area makes the CameraDevice built by createDevice take a photo and send
 * it out.
 */
package ist.palcom.simulated.geotagger;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.widgets.ClickableArea;
import ist.palcom.simulated.device.widgets.ImagePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A simple GUI for the camera: a click on the shutter button takes a photo.
 * 
 */
public class CameraDeviceGUI extends AbstractSimulatedDeviceGUI {

  public CameraDeviceGUI(DeviceID deviceID) {
    super(deviceID);
    setResizable(false);
    getContentPane().setLayout(new BorderLayout());

    ImagePanel imagePanel = new ImagePanel(getClass().getResource("camera.png"));
    getContentPane().add(imagePanel, BorderLayout.CENTER);
    // A null layout lets the shutter area keep the absolute bounds set below, in pixels of the
    // camera image.
    imagePanel.setLayout(null);

    ClickableArea shutterButton = new ClickableArea();
    shutterButton.setToolTipText("Take a photo");
    imagePanel.add(shutterButton);
    shutterButton.setBounds(20, 10, 50, 30);
    shutterButton.addActionListener(new ActionListener() {
      // The cast holds because createDevice builds a CameraDevice; takePhoto schedules its own
      // thread, so the click returns at once.
      public void actionPerformed(ActionEvent e) {
        ((CameraDevice) getDevice()).takePhoto();
      }
    });

    pack();
  }

  @Override
  protected AbstractDevice createDevice(DeviceID deviceID) {
    return new CameraDevice(deviceID);
  }
}
