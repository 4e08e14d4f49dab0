package ist.palcom.assembly.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.CustomerDevice;
import ist.palcom.device.DeviceRunner;
import ist.palcom.mal.LoopbackGroup;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.services.echo.EchoDevice;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Two EchoDevices and an assembler device in one JVM, on loopback. The assembly of the example
 * file, with its device urns pointed at the two echo devices, sends what the first echoes to the
 * second, so a customer of the second gets what a customer of the first sent.
 */
public class CommandLineAssemblerTest {

	@ClassRule
	public static LoopbackGroup group = new LoopbackGroup();

	@BeforeClass
	public static void loopback() {
		// Set before any device is created, so all of them bind to loopback.
		System.setProperty("palcom.localhost", "127.0.0.1");
	}

	static EchoDevice echo(String id, String name) {
		EchoDevice echo = new EchoDevice(new DeviceID(id));
		echo.setName(name);
		return echo;
	}

	@Test
	public void forwardsAsTheScriptSays() throws Exception {
		// Points the example's urns at the two echo devices, its display service at the echo
		// service and its Show command at In.
		String script = new String(Files.readAllBytes(Paths.get("examples/echo-display.ass")), "ISO-8859-1")
				.replace("urn:palcom://echodevice", "urn:palcom://cla-echo1").replace("urn:palcom://displaydevice1", "urn:palcom://cla-echo2")
				.replace("/displayservice", "/echoservice").replace("command=\"Show\"", "command=\"In\"");
		CommandLineAssembler.AssemblerDevice assembler = new CommandLineAssembler.AssemblerDevice(new DeviceID("X:cla-assembler"),
				((PRDAssemblyD) AssemblyParser.parseAssemblyXML(script)).getPRDAssemblyVer(0));
		DeviceRunner assemblerRunner = new DeviceRunner(assembler);
		// Scheduled before the echo devices start, so no proxy event can be missed.
		BlockingQueue bound = awaitProxies(assembler, 2);
		DeviceRunner first = new DeviceRunner(echo("X:cla-echo1", "EchoOne"));
		DeviceRunner second = new DeviceRunner(echo("X:cla-echo2", "EchoTwo"));
		CustomerDevice c1 = new CustomerDevice("X:cla-c1");
		CustomerDevice c2 = new CustomerDevice("X:cla-c2");
		c1.start();
		c2.start();
		c1.find("EchoOne", "EchoService");
		c2.find("EchoTwo", "EchoService");
		// Each customer reports the service's address first, then "connected".
		assertEquals("X:cla-echo1/1", c1.next());
		assertEquals("connected", c1.next());
		assertEquals("X:cla-echo2/1", c2.next());
		assertEquals("connected", c2.next());
		// Invoking before both proxies are bound could lose the forwarded message.
		assertEquals("bound", bound.poll(20, TimeUnit.SECONDS));

		c1.invoke("In", "hello");
		assertEquals("hello", c1.next());
		assertEquals("hello", c2.next());

		assertTrue(c1.stop());
		assertTrue(c2.stop());
		assertTrue(assemblerRunner.stop());
		assertTrue(first.stop());
		assertTrue(second.stop());
	}

	/**
	 * Once the device runs an assembly, waits on its scheduler until the assembly's service has the
	 * proxies of n connected services; then "bound" is in the queue.
	 */
	public static BlockingQueue awaitProxies(final AbstractDevice device, final int n) {
		final BlockingQueue done = new LinkedBlockingQueue();
		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// The periodic events wake the loop, so the search for the service repeats before
				// any proxy event arrives.
				enablePeriodicEvents(20);
				AbstractService service = null;
				for (int count = 0; count < n;) {
					Event e = waitEvent();
					if (e instanceof ServiceProxyEvent)
						count++;
					for (Iterator i = device.getDeviceContext().serviceIterator(); service == null && i.hasNext();) {
						AbstractService s = (AbstractService) i.next();
						// The assembly's service is told apart by a name ending in " service". The
						// listener is added once, when it is found.
						if (s.getServiceInfo().getName().endsWith(" service")) {
							service = s;
							service.addServiceProxyListener(this);
						}
					}
				}
				disablePeriodicEvents();
				done.add("bound");
			}
		});
		return done;
	}
}
