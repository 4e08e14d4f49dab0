package ist.palcom.assembly.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.applicationlauncher.AssemblyDescription;
import ist.palcom.applicationlauncher.AssemblyLauncherDevice;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.device.DeviceRunner;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.mal.LoopbackGroup;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.PRDAssemblyVer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An assembler device running the example assembly, and the Application Launcher's device, in one
 * JVM on loopback: the launcher finds the AssemblyManager and uploads a second assembly, which the
 * manager then lists and gives back.
 */
public class AssemblyManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	@BeforeClass
	public static void loopback() {
		System.setProperty("palcom.localhost", "127.0.0.1");
	}

	/**
	 * Filled from the scheduler's thread and read from the test thread.
	 */
	private final BlockingQueue answers = new LinkedBlockingQueue();

	/** Puts "id:data" of each command it receives into answers. */
	private final PalcomPriorityThread recorder = new PalcomPriorityThread() {
		public void run() {
			while (true) {
				Command c = ((CommandEvent) waitEvent()).getCommand();
				// Assumes every answer carries at least one param.
				answers.add(c.getID() + ":" + new String(c.getParam(0).getData()));
			}
		}
	};

	/** Invokes an in-command of the manager's own service, as a message from a customer would. */
	static void ask(PalcomScheduler scheduler, final AssemblyManager am, final String id, final String param) {
		// Runs on the device's scheduler, so the manager's proxy is touched only from that thread.
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				Command c = (Command) am.getServiceProxy().findItem(id);
				if (param != null)
					c.getParam(0).setData(param.getBytes());
				c.invoke();
			}
		});
	}

	/** The next answer that starts with the prefix, waiting up to 20 s; "" if none comes. */
	private String answer(String prefix) throws InterruptedException {
		// All polls share one deadline. Answers with another prefix are discarded. A poll after
		// the deadline returns null at once, giving "".
		long end = System.currentTimeMillis() + 20000;
		String a;
		do
			a = (String) answers.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		while (a != null && !a.startsWith(prefix));
		return a == null ? "" : a;
	}

	@Test
	public void uploadedAssemblyIsLoadedListedAndReadBack() throws Exception {
		String example = new String(Files.readAllBytes(Paths.get("examples/echo-display.ass")), "ISO-8859-1");
		File uploaded = folder.newFile("uploaded.ass");
		// The same assembly under another name. ISO-8859-1 keeps every byte as it was.
		Files.write(uploaded.toPath(), example.replace("EchoDisplay", "Uploaded").getBytes("ISO-8859-1"));

		CommandLineAssembler.AssemblerDevice assembler = new CommandLineAssembler.AssemblerDevice(new DeviceID("X:amt-assembler"),
				((PRDAssemblyD) AssemblyParser.parseAssemblyXML(example)).getPRDAssemblyVer(0));
		DeviceRunner assemblerRunner = new DeviceRunner(assembler);
		AssemblyLauncherDevice launcher = new AssemblyLauncherDevice(new DeviceID("X:amt-launcher"));
		final DeviceRunner launcherRunner = new DeviceRunner(launcher);

		AssemblyDescription manager = null;
		// 100 tries of 100 ms gives the launcher up to 10 s to discover the manager.
		for (int i = 0; i < 100 && manager == null; i++) {
			Thread.sleep(100);
			for (int j = 0; j < launcher.getAssemblyManagerList().size(); j++)
				if (launcher.getAssemblyManagerList().get(j).getDeviceName().equals("X:amt-assembler"))
					manager = launcher.getAssemblyManagerList().get(j);
		}
		assertTrue("AssemblyManager found", manager != null);

		final AssemblyManager am = assembler.getAssemblyManager();
		final PalcomScheduler scheduler = assembler.getDeviceContext().getScheduler();
		// The recorder is registered from the scheduler's own thread.
		scheduler.scheduleThread(new PalcomPriorityThread() {
			public void run() {
				am.getServiceProxy().addOutCommandReceiver(recorder);
				scheduler.scheduleThread(recorder);
			}
		});
		// The launcher disconnects from a plain Java thread as soon as it has invoked "load", which
		// now and then closes the connection before the upload is sent: the user uploads again when
		// the assembly is not listed in 10 s.
		String list = "";
		for (int attempt = 0; attempt < 3 && !list.contains("Uploaded"); attempt++) {
			launcher.loadAssembly(manager.getServiceLocalSID(), uploaded.getPath());
			// 50 polls 200 ms apart give each upload 10 s to appear.
			for (int i = 0; i < 50 && !list.contains("Uploaded"); i++) {
				Thread.sleep(200);
				ask(scheduler, am, "list_loaded", null);
				list = answer("loaded list:");
			}
		}
		// The running example is entry 0 and the upload entry 1, one per line.
		assertEquals("loaded list:0:EchoDisplay\n1:Uploaded", list);
		assertTrue(am.hasChildNamed("assemblies"));

		ask(scheduler, am, "read_loaded", "1");
		String ai = answer("ai:");
		assertTrue(ai, ai.startsWith("ai:"));
		// Drops the three-character "ai:" prefix.
		PRDAssemblyVer back = (PRDAssemblyVer) AssemblyParser.parseAssemblyXML(ai.substring(3));
		assertEquals("Uploaded", back.getName());
		assertEquals(2, back.getServices().getNumServiceDecl());

		assertTrue(assemblerRunner.stop());
		// The launcher's service has no stop (its program runs until the window closes): its modules
		// stop, its own threads stay.
		new Thread() {
			public void run() {
				try {
					launcherRunner.stop();
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}
}
