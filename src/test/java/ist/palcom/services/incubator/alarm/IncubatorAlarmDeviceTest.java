/*
 * Starts an IncubatorAlarmDevice in a DeviceRunner and waits until its alarm service exists. It
 * then sends alarmIn messages through the service's own proxy and checks the text and icon of the
 * window's message label. A non-empty message is shown as given with the warn icon; an empty one
 * shows "Parameters are OK!" with the info icon.
 */
package ist.palcom.services.incubator.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.DeviceRunner;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/**
 * The alarm device's window, given alarmIn messages (needs a display: CI runs the tests under Xvfb).
 */
public class IncubatorAlarmDeviceTest {

	/** Invokes alarmIn on the service, as a message from a customer would, and waits for the text. */
	private static void alarmIn(final IncubatorAlarmDevice device, final String message, String text) throws Exception {
		// The parameter is set and the command invoked inside one scheduled thread, so both run on
		// the device's scheduler rather than on the test thread.
		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				Command c = (Command) device.alarmService.getServiceProxy().findItem("alarmIn");
				c.getParam("MESSAGE").setData(message.getBytes());
				c.invoke();
			}
		});
		// Polls at most 100 times at 50 ms, about 5 s, and returns even if the text never arrives,
		// so a timeout shows up as a failed assertEquals in the caller.
		for (int i = 0; i < 100 && !device.alarmWindow.message.getText().equals(text); i++)
			Thread.sleep(50);
	}

	@Test
	public void anEmptyMessageShowsTheOkTextAnyOtherShowsTheAlarm() throws Exception {
		// Without a display the test is skipped, not failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		IncubatorAlarmDevice device = new IncubatorAlarmDevice(new DeviceID("X:IncubatorAlarm" + DeviceRunner.RUN));
		DeviceRunner runner = new DeviceRunner(device);
		try {
			// The runner sets alarmService only once the device is up; calling alarmIn earlier
			// would dereference null.
			while (device.alarmService == null)
				Thread.sleep(50);
			AlarmWindow window = device.alarmWindow;
			alarmIn(device, "The child is gone!", "The child is gone!");
			assertEquals("The child is gone!", window.message.getText());
			assertSame(window.warn, window.message.getIcon());
			alarmIn(device, "", "Parameters are OK!");
			assertEquals("Parameters are OK!", window.message.getText());
			assertSame(window.info, window.message.getIcon());
		} finally {
			assertTrue(runner.stop());
			device.alarmWindow.dispose();
		}
	}
}
