package ist.palcom.visualization.engines.swing;

import ist.palcom.visualization.engines.swing.widgets.custom.PalConnection;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JFrame;

/**
 * The window of a context. The widgets find it by walking up their parents; connection lines
 * turn the screen positions of windows into its coordinates, shifted by the frame border and
 * title bar when debug is set.
 */
public class SwingContextRepresentation extends JFrame
{
	private static final long serialVersionUID = 1L;

	public int windowFrameWidth = 0;

	public int windowMenubarHeight = 0;

	public boolean debug = false;

	private PaintSurface surface;

	public SwingContextRepresentation(String title, PaintSurface surface)
	{
		super(title);
		this.surface = surface;
		setContentPane(surface);
		setSize(900, 650);
		// Shown before the insets are read, since a frame has no border sizes until it is
		// displayed.
		setVisible(true);
		// The content starts below the title bar and inside the border.
		Insets insets = getInsets();
		windowFrameWidth = insets.left;
		windowMenubarHeight = insets.top;
		// debug is set only when the frame has a border or title bar to shift by.
		debug = insets.left != 0 || insets.top != 0;
	}

	public PaintSurface getPaintSurface()
	{
		return surface;
	}

	public int getNumberOfConnections()
	{
		int n = 0;
		Component[] comps = surface.getComponents();
		for(int i = 0; i < comps.length; i++)
		{
			// Only connection lines are counted, not the windows.
			if(comps[i] instanceof PalConnection)
				n++;
		}
		return n;
	}
}
