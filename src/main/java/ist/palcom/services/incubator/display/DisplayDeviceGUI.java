/*
 * Draws a three-digit display from image icons and updates it from ValueEvents posted by the
 * display device. createDevice registers this GUI as an out-event listener of the device's
 * DeviceIO, and outEventReceived passes on only ValueEvents. showValue splits the text at a comma
 * or a period into an integer part and a decimal part. The last label shows either the first
 * decimal digit, with the comma made visible before it, or the ones digit.
 */
package ist.palcom.services.incubator.display;

import ist.palcom.device.AbstractDevice;
import ist.palcom.device.OutEventListener;
import ist.palcom.palcomthreads.Event;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;

import java.awt.FlowLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class DisplayDeviceGUI extends AbstractSimulatedDeviceGUI implements OutEventListener{
	
	private final static int NUMBER_OF_DIGITS = 3;
	private JLabel[] digitLabels;
	private JLabel commaLabel;
	
	private ImageIcon blankIcon;
	private ImageIcon digitIcons[];
	private ImageIcon commaIcon;
	
	public DisplayDeviceGUI(DeviceID deviceID) throws IOException {
		super(deviceID);
		
		blankIcon = new ImageIcon(getClass().getResource("blankNumber.png"));
		digitIcons = new ImageIcon[10];
		
		for(int i=0; i < digitIcons.length; i++) {
			URL url = getClass().getResource(i+".png");
			digitIcons[i] = new ImageIcon(url);
		}
		commaIcon = new ImageIcon(getClass().getResource("comma.png"));
		
		digitLabels = new JLabel[NUMBER_OF_DIGITS];
		for(int i=0; i < digitLabels.length; i++) {
			digitLabels[i] = new JLabel(blankIcon);
		}
		commaLabel = new JLabel(commaIcon);
		commaLabel.setVisible(false);
		
		// The labels are added in the order digit 0, digit 1, comma, digit 2, so the comma sits
		// before the last digit.
		getContentPane().add(digitLabels[0]);
		getContentPane().add(digitLabels[1]);
		getContentPane().add(commaLabel);
		getContentPane().add(digitLabels[2]);
		getContentPane().setLayout(new FlowLayout());
		this.pack();
	}
	
	@Override
	protected AbstractDevice createDevice(DeviceID deviceID) {
		AbstractDevice device = new DisplayDevice(deviceID);
		device.getDeviceContext().getDeviceIO().addOutEventListener(this);
		return device;
	}

	public void outEventReceived(Event event) {
		if(event instanceof ValueEvent) {
			ValueEvent valueEvent = (ValueEvent) event;
			showValue(valueEvent.getValue());
		}
	}
	
	private void showValue(String value) {
		if(value == null) showValue((String) null, null);
		else {
			// A comma is checked before a period, and only the first separator splits: "36,5"
			// gives "36" and "5".
			int index = value.indexOf(",");
			if(index != -1) {
				String parts[] = value.split(",",2);
				showValue(parts[0], parts[1]);
			} else {
				index = value.indexOf(".");
				if (index != -1) {
					String parts[] = value.split("\\.",2);
					showValue(parts[0], parts[1]);
				} else {
					showValue(value, null);
				}
			}
		}
	}
	
	private void showValue(String integer, String decimal) {
		boolean comma = false;
		// Only the first decimal digit is shown, so "37.25" shows 2. If the first decimal
		// character is not a digit, the comma stays hidden and the integer part uses all three
		// positions.
		if(decimal != null && decimal.length() > 0) {
			try {
				int decimalValue = Integer.valueOf(decimal.substring(0,1));
				digitLabels[2].setIcon(digitIcons[decimalValue]);
				comma = true;
			} catch (NumberFormatException e) {

			}
		}
		commaLabel.setVisible(comma);
		int pos;
		// The ones digit goes at position 1 when a decimal is shown, and at 2 otherwise. Higher
		// positions get the next digits, and leading zeros are blanked: 37 shows blank, 3, 7, and
		// 37.5 shows 3, 7, comma, 5. Digits beyond three are dropped, so 1234 shows 2, 3, 4.
		if(comma) pos = 1;
		else pos = 2;
		try {
			int integerValue = Integer.valueOf(integer);
			digitLabels[pos].setIcon(digitIcons[integerValue % 10]);
			integerValue /= 10;
			pos--;
			while(pos >= 0) {
				if(integerValue == 0) digitLabels[pos].setIcon(blankIcon);
				else digitLabels[pos].setIcon(digitIcons[integerValue % 10]);
				integerValue /= 10;
				pos--;
			}
		} catch (NumberFormatException e) {
			
		}
		// pos is still 0 or more here only when the integer part failed to parse, and those
		// positions are blanked. A null value therefore blanks all three digits.
		while(pos >= 0) {
			digitLabels[pos].setIcon(blankIcon);
			pos--;
		}
		this.pack();
	}
}
