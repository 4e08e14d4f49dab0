package ist.palcom.services.incubator.display;

import static org.junit.Assert.assertEquals;
import ist.palcom.device.DeviceRunner;
import ist.palcom.resource.descriptor.DeviceID;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seven-segment display window given values to show (needs a display: CI runs the tests under
 * Xvfb). Its images are told apart by the file each was loaded from.
 */
public class DisplayDeviceGUITest {

	private static DisplayDeviceGUI gui;

	@BeforeClass
	public static void window() throws Exception {
		// Headless, the class is skipped and gui stays null, hence the null check in close.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		gui = new DisplayDeviceGUI(new DeviceID("A:displaydevice" + DeviceRunner.RUN));
	}

	@AfterClass
	public static void close() {
		if (gui != null)
			gui.dispose();
	}

	/** The images in the window from left to right, "," for the comma when it shows. */
	private static String shown(String value) {
		gui.outEventReceived(new ValueEvent(value));
		String shown = "";
		Component[] labels = gui.getContentPane().getComponents();
		for (int i = 0; i < labels.length; i++) {
			// Hidden labels are left out, so the comma counts only while it shows.
			if (!labels[i].isVisible())
				continue;
			String file = ((ImageIcon) ((JLabel) labels[i]).getIcon()).getDescription();
			// Keeps the base name of the image file: ".../7.png" gives "7".
			file = file.substring(file.lastIndexOf('/') + 1, file.length() - ".png".length());
			shown += file.equals("blankNumber") ? " " : file.equals("comma") ? "," : file;
		}
		return shown;
	}

	@Test
	public void valuesShowWithOneDecimalAfterTheCommaAndLeadingZerosBlank() {
		// "3.75" shows 3,7: the decimal is cut, not rounded. Leading zeros blank, but the units
		// digit stays, as "0" shows.
		assertEquals("37,5", shown("37.5"));
		assertEquals(" 72", shown("072"));
		assertEquals(" 5,2", shown("5,2"));
		assertEquals(" 3,7", shown("3.75"));
		assertEquals("  0", shown("0"));
	}

	@Test
	public void aValueThatIsNoNumberBlanksTheDigits() {
		// The whole part and the decimal are blanked separately: "x.7" blanks the digits yet still
		// shows ,7.
		assertEquals("   ", shown("high"));
		assertEquals("  ,7", shown("x.7"));
	}
}
