/*
 * Shows a one-label Swing window with the incubator alarm state. alert can be called from any
 * thread because it hands the update to the Swing event thread, where setMessage swaps the text
 * and icon and resizes the frame.
 */
package ist.palcom.services.incubator.alarm;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AlarmWindow extends JFrame {

	private static final String NOT_IN_ALARM = "Parameters are OK!";
	
	JLabel message;
	Icon info = new ImageIcon(getClass().getResource("/ist/palcom/services/incubator/alarm/icons/info.png"));
	Icon warn = new ImageIcon(getClass().getResource("/ist/palcom/services/incubator/alarm/icons/warning.png"));
	
	public AlarmWindow(){
		
		message = new JLabel(NOT_IN_ALARM, warn, JLabel.CENTER);
		message.setFont(new Font("Thaoma", Font.BOLD | Font.ITALIC, 16));
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(message);
		
		add(panel);
		
	    setTitle("Incubator Alarm");
	    pack();
	    setVisible(true);

	}
	
	private void setMessage(String message){
		// An empty message means no alarm and shows the fixed OK text with the info icon; any
		// other text is shown with the warning icon.
		if("".equals(message)){
			this.message.setText(NOT_IN_ALARM);
			this.message.setIcon(info);	
		}else{
			this.message.setText(message);
			this.message.setIcon(warn);
		}
		pack();
	}
	
	public void alert(String message){
		// The message is copied to a final local so the anonymous Runnable can capture it.
		final String msg = message;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				AlarmWindow.this.setMessage(msg);
			}
		});
		
	}

	
}
