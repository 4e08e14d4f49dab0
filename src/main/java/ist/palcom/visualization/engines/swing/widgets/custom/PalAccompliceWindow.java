/*
 * Draws the window for a mirror node: a rounded panel in the accomplice colour with a dark border,
 * titled "Accomplice:" and the node's name, with a line under the title.
 */
package ist.palcom.visualization.engines.swing.widgets.custom;

import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.visualization.engines.swing.SwingVisualizationEngine;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Window for the mirror of an accomplice service; the windows of the devices it mirrors lie in
 * it.
 */
public class PalAccompliceWindow extends PalWindow {

	private static final long serialVersionUID = 1L;

	public void preInit(IHgraphNode node) {
		// super.preInit runs first, then the title is set from the node's name.
		super.preInit(node);
		setTitle("Accomplice: " + node.getNodeName(), this);
		setResizable(true);
	}

	public void paintComponent(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(SwingColorScheme.getColor(5));
		// The dark rect is filled first and the lighter one drawn 1 px inside it, which leaves a
		// 1-px border; the smaller radius keeps the corners concentric.
		g.fillRoundRect(0, 0, getSize().width - 2, getSize().height - 2, 18, 18);
		g.setColor(SwingColorScheme.getColor(1));
		g.fillRoundRect(1, 1, getSize().width - 4, getSize().height - 4, 16, 16);
		g.setColor(SwingColorScheme.getColor(5));
		g.setFont(SwingVisualizationEngine.defaultLargeBoldFont);
		// Baseline at y 17, with the rule 5 px below it, spanning the width minus 10 px on each
		// side.
		g.drawString(title, 10, 17);
		g.drawLine(10, 22, getSize().width - 10, 22);
	}
}
