package ist.palcom.hgraph.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.device.DeviceRunner;
import ist.palcom.device.GenericDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDAssemblyD;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * HgraphManagerService, CliHgraphBrowserService and the example assembly that joins them, each a
 * device in one JVM on loopback, as their mains start them; commands are typed at the console
 * browser's prompt and its printout is read.
 */
public class CliHgraphBrowserServiceTest {

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PipedOutputStream typed;
	private int read;

	@Test
	public void browsesTheRemoteGraphThroughTheAssembly() throws Exception {
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
		String manager = "hgraphmanagerservicedevice" + DeviceRunner.RUN, cli = "clihgraphbrowserdevice" + DeviceRunner.RUN;
		// RUN is appended to the device URNs of the example assembly, as to the device IDs, so the
		// assembly binds to this test's devices.
		String script = new String(Files.readAllBytes(Paths.get("examples/hgraph-browser.ass")), "ISO-8859-1")
				.replace("urn:palcom://hgraphmanagerservicedevice", "urn:palcom://" + manager)
				.replace("urn:palcom://clihgraphbrowserdevice", "urn:palcom://" + cli);
		// The console streams are replaced for the browser and put back in finally, even when the
		// test fails.
		PrintStream out = System.out, err = System.err;
		InputStream in = System.in;
		boolean passed = false;
		typed = new PipedOutputStream();
		System.setIn(new PipedInputStream(typed));
		System.setOut(new PrintStream(printed, true));
		// Errors go into the same printout, so expect() and the Exception check see them.
		System.setErr(System.out);
		try {
			GenericDevice managerDevice = new GenericDevice(new DeviceID("X:" + manager), "hgraphManagerDevice");
			HgraphManagerService service = new HgraphManagerService(managerDevice.getDeviceContext(),
					managerDevice.getDeviceContext().getHgraphManager());
			managerDevice.getDeviceContext().addServiceAtDeviceLevel(service);
			service.start();
			GenericDevice cliDevice = new GenericDevice(new DeviceID("X:" + cli), "cliHgraphBrowserDevice");
			CliHgraphBrowserService browser = new CliHgraphBrowserService(cliDevice.getDeviceContext());
			cliDevice.getDeviceContext().addServiceAtDeviceLevel(browser);
			browser.start();
			DeviceRunner[] runners = { new DeviceRunner(managerDevice), new DeviceRunner(cliDevice),
					new DeviceRunner(new CommandLineAssembler.AssemblerDevice(new DeviceID("X:hgraphbrowserassembler" + DeviceRunner.RUN),
							((PRDAssemblyD) AssemblyParser.parseAssemblyXML(script)).getPRDAssemblyVer(0))) };

			expect("Waiting for connection...");
			expect("## > ");
			// the prompt shows once the assembly is connected to the browser; commands reach the
			// browsing service when it is bound too
			read = 0;
			// It may be printed before the prompt, hence the search from the start.
			expect("putServiceProxy: X:" + manager);
			type("dir");
			expect("name=\"hgraphmanager\"");
			expect("name=\"services\"");
			type("cd services");
			expect("##services > ");
			type("dir");
			expect("name=\"Hgraph Browsing Service\"");
			type("cd nosuch");
			expect("Error: could not find dir");
			type("newnode fruit1");
			expect("##services > ");
			type("setname fruit1 apple");
			expect("##services > ");
			type("dir");
			expect("path=\"#hgraphManagerDevice#services#apple#\"");
			// the renamed node's handler runs on the manager's thread, which prints what kills it
			assertFalse(printed.toString(), printed.toString().contains("Exception"));
			type("removenode apple");
			expect("##services > ");
			type("cd apple");
			expect("Error: could not find dir");
			// the live view is answered by updates, not by a return value
			type("set live view x");
			expect("Live view on #hgraphManagerDevice#services# updated: Live view on:");
			expect("Live view on #hgraphManagerDevice#services# updated: :");
			expect("<ist.palcom.hgraph.HgraphNode name=\"services\"");
			expect("Command timed out!");
			type("unset live view x");
			expect("Live view on #hgraphManagerDevice#services# updated: Live view off:");
			// Closing the pipe ends the browser's input before the devices are stopped.
			typed.close();
			for (int i = 0; i < runners.length; i++)
				assertTrue(runners[i].stop());
			passed = true;
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
			// On failure the captured printout goes to the original System.out.
			if (!passed)
				out.print(printed);
		}
	}

	private void type(String line) throws Exception {
		typed.write((line + "\n").getBytes());
		typed.flush();
	}

	/** Waits until the text is printed after what was read before. */
	private void expect(String text) throws Exception {
		// 300 tries 100 ms apart: about 30 seconds for each expected text.
		for (int i = 0; i < 300; i++) {
			String s = printed.toString();
			int at = s.indexOf(text, read);
			if (at >= 0) {
				// Later searches start after this match, so repeated prompts are matched one by
				// one.
				read = at + text.length();
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not printed: " + text + "\nafter: " + printed.toString().substring(read));
	}
}
