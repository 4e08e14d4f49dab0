package ist.palcom.visualization.engines.swing.utils;

import java.awt.Color;

/**
 * The palette of the Swing engine: 0 background, 1 accomplice, 2 device, 3 service, 4 assembly,
 * 5 lines and text.
 */
public class SwingColorScheme
{
	private static final Color[] colors = {
		new Color(60, 63, 70),
		new Color(150, 160, 175),
		new Color(120, 170, 220),
		new Color(150, 205, 130),
		new Color(235, 185, 95),
		new Color(25, 30, 40)
	};

	public static Color getColor(int idx)
	{
		// idx must be 0 to 5. Any other index throws ArrayIndexOutOfBoundsException.
		return colors[idx];
	}
}
