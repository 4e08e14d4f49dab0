package ist.palcom.simulated.device.widgets;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * An invisible area, such as a button drawn on a device's image, that sends an action event to
 * its listeners when it is clicked.
 */
public class ClickableArea extends JComponent {

	public ClickableArea() {
		// The area paints nothing itself, so the hand cursor is what shows that it can be clicked.
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			// Fires only when press and release both land on this area, and runs on the event
			// dispatch thread.
			public void mouseClicked(MouseEvent e) {
				ActionEvent event = new ActionEvent(ClickableArea.this, ActionEvent.ACTION_PERFORMED, "click");
				// Uses JComponent's own listener list, so no extra field is needed.
				ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].actionPerformed(event);
				}
			}
		});
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}
}
