/*
 * Adapts AWT mouse callbacks to a MouseListenable: clicked, pressed, released, dragged and moved
 * each pass the event's point, in the source component's coordinates, to the target. Entered and
 * exited are ignored.
 */
package ist.palcom.visualization.engines.swing.utils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Forwards the point of each mouse event to a MouseListenable.
 */
public class PalcomMouseListener implements MouseListener, MouseMotionListener
{
	/**
	 * It must be registered as both a MouseListener and a MouseMotionListener for dragged and
	 * moved to arrive.
	 */
	private MouseListenable target;

	public PalcomMouseListener(MouseListenable target)
	{
		this.target = target;
	}

	public void mouseClicked(MouseEvent e)
	{
		target.doMouseClicked(e.getPoint());
	}

	public void mousePressed(MouseEvent e)
	{
		target.doMousePressed(e.getPoint());
	}

	public void mouseReleased(MouseEvent e)
	{
		target.doMouseReleased(e.getPoint());
	}

	public void mouseDragged(MouseEvent e)
	{
		target.doMouseDragged(e.getPoint());
	}

	public void mouseMoved(MouseEvent e)
	{
		target.doMouseMoved(e.getPoint());
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
}
