package ist.palcom.visualization.engines.swing.utils;

import java.awt.Point;

/**
 * A component that takes the mouse events a PalcomMouseListener forwards, with the point in the
 * component's own coordinates.
 */
public interface MouseListenable
{
	/**
	 * Points come from MouseEvent.getPoint, relative to the component that got the event.
	 */
	public void doMouseClicked(Point p);

	public void doMousePressed(Point p);

	public void doMouseReleased(Point p);

	public void doMouseDragged(Point p);

	public void doMouseMoved(Point p);
}
