package ist.palcom.visualization.engines.swing;

import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;

import javax.swing.JPanel;

/**
 * The surface the top windows and the connection lines lie on. The connections come first in
 * its component order, so they are painted over the windows.
 */
public class PaintSurface extends JPanel
{
	private static final long serialVersionUID = 1L;

	public PaintSurface()
	{
		// Null layout, so windows and connections are placed by their own bounds.
		super(null);
		setBackground(SwingColorScheme.getColor(0));
		setDoubleBuffered(true);
	}
}
