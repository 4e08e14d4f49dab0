package ist.palcom.simulated.geotagger;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.widgets.ImagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A simple GUI for a simulated GPS device.
 * 
 */
public class GPSDeviceGUI extends AbstractSimulatedDeviceGUI {

  /**
   * Looked up next to this class on the classpath; the result is null if gps.png is not there.
   */
  private final URL IMAGE_URL = getClass().getResource("gps.png");
  private JLabel positionLabel;

  /**
   * Calls super constructor and initializes the GUI.
   * 
   * @param deviceID
   *          device ID of the GPS
   */
  public GPSDeviceGUI(DeviceID deviceID) {
    super(deviceID);
    setResizable(false);

    getContentPane().setLayout(new BorderLayout());

    final ImagePanel imagePanel = new ImagePanel(IMAGE_URL);
    getContentPane().add(imagePanel, BorderLayout.CENTER);
    // The null layout keeps the label at the absolute pixel bounds set below instead of letting a
    // layout manager move it.
    imagePanel.setLayout(null);

    positionLabel = new JLabel();
    positionLabel.setFont(new Font("Dialog", Font.BOLD, 20));
    positionLabel.setForeground(Color.WHITE);
    positionLabel.setHorizontalAlignment(SwingConstants.CENTER);

    imagePanel.add(positionLabel);
    positionLabel.setBounds(64, 105, 230, 40);

    JPanel movementPanel = new JPanel();
    movementPanel.setPreferredSize(new Dimension(imagePanel.getWidth(), 50));
    movementPanel.setToolTipText("Move around by dragging the mouse in this area.");
    // Only press and release are handled, so a whole drag counts as one move from the press point
    // to the release point; motion in between is ignored.
    movementPanel.addMouseListener(new MovementMouseListener());

    getContentPane().add(movementPanel, BorderLayout.SOUTH);

    pack();
  }

  @Override
  protected AbstractDevice createDevice(DeviceID deviceID) {
    // The GUI passes itself so the device can call setPositionText.
    return new GPSDevice(deviceID, this);
  }

  /**
   * Method called by the GPSDevice to update the display.
   * 
   * @param text
   *          text to display
   */
  void setPositionText(String text) {
    positionLabel.setText(text);
  }

  /**
   * Mouse event handler that is used to move the device by dragging the cursor around in the South
   * area.
   * 
   */
  private class MovementMouseListener extends MouseAdapter {

    private int startX;
    private int startY;

    @Override
    public void mousePressed(MouseEvent e) {
      startX = e.getX();
      startY = e.getY();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      // Offsets in pixels, with y growing downward. For example, a press at (10, 20) and a release
      // at (40, 5) give dx 30 and dy -15.
      int dx = e.getX() - startX;
      int dy = e.getY() - startY;

      ((GPSDevice) getDevice()).move(dx, dy);
    }
  }
}
