/*
 * Shows what the back-end server stores: a scrolling list with one numbered entry per photo and
 * its metadata, above a label holding the latest photo. createDevice hands this window to the
 * BackendServerDevice it builds, and that device's storeImage calls addImage.
 */
package ist.palcom.simulated.geotagger;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A simple GUI for the back-end server: the stored photos, each with its metadata, and the latest
 * photo.
 * 
 */
public class BackendServerDeviceGUI extends AbstractSimulatedDeviceGUI {

  private DefaultListModel photoList = new DefaultListModel();
  private JLabel photoLabel = new JLabel();

  public BackendServerDeviceGUI(DeviceID deviceID) {
    super(deviceID);
    getContentPane().setLayout(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane(new JList(photoList));
    scrollPane.setPreferredSize(new Dimension(400, 150));
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    photoLabel.setPreferredSize(new Dimension(400, 150));
    photoLabel.setHorizontalAlignment(JLabel.CENTER);
    getContentPane().add(photoLabel, BorderLayout.SOUTH);
    pack();
  }

  @Override
  protected AbstractDevice createDevice(DeviceID deviceID) {
    return new BackendServerDevice(deviceID, this);
  }

  /**
   * Lists a stored image with its metadata and shows it.
   */
  void addImage(BufferedImage image, final String[] metadata) {
    // A width of -1 keeps the aspect ratio, so a 600x400 photo becomes 225x150 and fits the
    // label's 150-pixel height. Scaling runs on the caller's thread, before anything is handed to
    // Swing.
    final ImageIcon icon = new ImageIcon(image.getScaledInstance(-1, 150, Image.SCALE_FAST));
    // The list model and label are changed only on the Swing event thread. The entry number is
    // read there too, so it follows the list size at the moment each entry is added: 1, 2, 3 and
    // so on.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        photoList.addElement("Photo " + (photoList.size() + 1) + ": " + Arrays.toString(metadata));
        photoLabel.setIcon(icon);
      }
    });
  }
}
