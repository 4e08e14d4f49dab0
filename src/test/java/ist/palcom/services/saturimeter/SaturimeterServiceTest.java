/*
 * Writes one reading line to a temporary file, points javax.comm.COM2 at it, and runs a
 * SaturimeterDevice. An out-command receiver records each command the service fires as its ID
 * followed by its first parameter. The test invokes INDELAYREQUEST and expects "DELAY 20ms"; after
 * 3 s it requires at most one SPO2 reading, since the port holds only one line.
 */
package ist.palcom.services.saturimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ist.palcom.device.DeviceRunner;
import ist.palcom.mal.LoopbackGroup;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaturimeterServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the displays are found by the ends of their IDs, which other test runs on this host also use
	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	@Test
	public void aDelayRequestIsAnsweredWithTheDelayAndEachReadingIsSentOnce() throws Exception {
		File com2 = folder.newFile("com2");
		Files.write(com2.toPath(), "2008-01-01 12:00:00 SPO2=098 BPM=072 PI=01.2\n".getBytes());
		// The property is set before the device is constructed and run.
		System.setProperty("javax.comm.COM2", com2.getPath());
		SaturimeterDevice device = new SaturimeterDevice(new DeviceID("A:palcom://" + DeviceRunner.RUN + "Saturimeterdevice"));
		final BlockingQueue sent = new LinkedBlockingQueue();
		DeviceRunner runner = new DeviceRunner(device);
		try {
			// The runner creates the service after the device starts, so the field is null until
			// then.
			while (device.SaturimeterService == null)
				Thread.sleep(50);
			final SaturimeterService service = device.SaturimeterService;
			// takes the values as each command is fired
			service.getServiceProxy().addOutCommandReceiver(new PalcomPriorityThread() {
				public void putEvent(Event event) {
					Command c = ((CommandEvent) event).getCommand();
					sent.add(c.getID() + " " + new String(c.getParam(0).getData()));
				}
			});
			device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
				public void run() {
					((Command) service.getServiceProxy().findItem("INDELAYREQUEST")).invoke();
				}
			});
			String delay = "";
			// Skips up to 10 recorded commands that are not the delay reply, such as a reading
			// sent first; each poll waits up to 5 s.
			for (int i = 0; i < 10 && !delay.startsWith("DELAY"); i++)
				delay = (String) sent.poll(5, TimeUnit.SECONDS);
			assertEquals("DELAY 20ms", delay);
			// the port holds one reading: the ticks after it find no line and send nothing
			Thread.sleep(3000);
			int readings = 0;
			// toArray takes a snapshot, since the device may still be adding to the queue.
			for (Object o : sent.toArray())
				if (((String) o).startsWith("SPO2"))
					readings++;
			// The queue's content is the failure message, so extra readings are shown.
			assertTrue(sent.toString(), readings <= 1);
		} finally {
			assertTrue(runner.stop());
		}
	}
}
