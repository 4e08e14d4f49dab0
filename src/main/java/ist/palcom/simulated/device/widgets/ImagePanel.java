package ist.palcom.simulated.device.widgets;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel that shows an image and has the image's size.
 */
public class ImagePanel extends JPanel {

	private final Image image;

	public ImagePanel(URL imageURL) {
		// ImageIcon waits until the image is loaded, so its size is known here.
		image = new ImageIcon(imageURL).getImage();
		// If the image could not be loaded, width and height come back as -1.
		Dimension size = new Dimension(image.getWidth(null), image.getHeight(null));
		setPreferredSize(size);
		// Both sizes are set, so the panel has the image's size even before any layout runs.
		setSize(size);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
