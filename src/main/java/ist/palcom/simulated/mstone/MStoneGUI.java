/*
 * A fixed-size window showing the device picture, with a clickable square whose action calls click
 * on the MStone the window creates for its device ID.
 */
package ist.palcom.simulated.mstone;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.widgets.ClickableArea;
import ist.palcom.simulated.device.widgets.ImagePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class MStoneGUI extends AbstractSimulatedDeviceGUI {

	/**
	 * Resolved relative to this class's package; getResource yields null when the image is absent.
	 */
	private final URL IMAGE_URL = getClass().getResource("mstone.jpg");

	public MStoneGUI(DeviceID deviceID) {
		super(deviceID);

		setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		ImagePanel imagePanel = new ImagePanel(IMAGE_URL);
		getContentPane().add(imagePanel, BorderLayout.CENTER);
		// A null layout lets setBounds below place the clickable area at absolute pixel
		// coordinates, a 100 by 100 square at (10, 10).
		imagePanel.setLayout(null);

		ClickableArea triggerArea = new ClickableArea();
		imagePanel.add(triggerArea);
		triggerArea.setBounds(10, 10, 100, 100);
		triggerArea.addActionListener(new TriggerActionListener());

		pack();
	}

	@Override
	protected AbstractDevice createDevice(DeviceID deviceID) {
		return new MStone(deviceID);
	}

	private class TriggerActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			((MStone) getDevice()).click();
		}
	}
}
