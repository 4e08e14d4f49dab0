/*
 * Starts one GenericDevice under a DeviceRunner for the whole class and exercises its
 * HgraphManager through named calls that run on the device's own scheduler. onDevice takes the
 * calls as flat triples of command, path and argument, runs them in order on one scheduler thread,
 * and collects each answer in a queue that the JUnit thread drains. The browsing and node tests
 * check the answers by position. The live-view test instead drives the manager directly and
 * listens through a handler node that it places in the tree itself.
 */
package ist.palcom.hgraph.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.device.DeviceRunner;
import ist.palcom.device.GenericDevice;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.DeviceID;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hgraph manager of a running device answers on the device's own tree (the context root with
 * its managers and "services" node), as the Hgraph Browsing Service asks it.
 */
public class HgraphManagerTest {

	static GenericDevice device;
	static DeviceRunner runner;
	static HgraphManager manager;

	@BeforeClass
	public static void startDevice() throws Exception {
		// Both properties are set before the device is built. The group differs from the
		// 239.255.81.x groups that LoopbackGroup picks for the media tests.
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
		// The device name hgraphTest is the root node name expected in the listing, and the first
		// segment of full paths such as #hgraphTest#services#.
		device = new GenericDevice(new DeviceID("X:hgraphtest" + DeviceRunner.RUN), "hgraphTest");
		// The manager is fetched once and shared by every test, so nodes that one test creates and
		// does not remove stay visible to the others.
		manager = device.getDeviceContext().getHgraphManager();
		runner = new DeviceRunner(device);
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		// stop must report success, so a device that does not shut down fails the class.
		assertTrue(runner.stop());
	}

	/** Runs the calls on a thread of the device's scheduler, as the service does, and waits for their answers. */
	static Object[] onDevice(final Object... calls) throws Exception {
		// Filled on the scheduler thread and read on the JUnit thread; LinkedBlockingQueue allows
		// that hand-over without further locking.
		final BlockingQueue answers = new LinkedBlockingQueue();
		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				// Steps by three, so calls must hold a multiple of three entries. For example, 21
				// entries give 7 calls, and a short tail would throw on the scheduler thread
				// instead.
				for (int i = 0; i < calls.length; i += 3)
					answers.add(call((String) calls[i], (String) calls[i + 1], (String) calls[i + 2]));
			}
		});
		// One slot per triple; answers arrive in call order because a single thread makes all the
		// calls.
		Object[] result = new Object[calls.length / 3];
		for (int i = 0; i < result.length; i++)
			assertNotNull("answer " + i, result[i] = answers.poll(10, TimeUnit.SECONDS));
		return result;
	}

	/**
	 * Dispatches on the exact command string. Any command not listed falls through to setNodeName,
	 * which takes the argument as "old new"; "x y" renames x to y.
	 */
	static Object call(String command, String path, String arg) {
		if (command.equals("cd"))
			return Boolean.valueOf(manager.cd(path));
		if (command.equals("dir"))
			return manager.dir(path);
		if (command.equals("dir full"))
			return manager.dirFull(path);
		if (command.equals("dir recursively"))
			return manager.dirRecursively(path);
		if (command.equals("new node"))
			return Integer.valueOf(manager.newNode(path, arg));
		if (command.equals("remove node"))
			return Integer.valueOf(manager.removeNode(path, arg));
		// An argument without a space makes names[1] throw.
		String[] names = arg.split(" ");
		return Integer.valueOf(manager.setNodeName(path, names[0], names[1]));
	}

	@Test
	public void browsesTheDeviceTree() throws Exception {
		// cd answers whether the path exists: ##services and #hgraphTest#hgraphmanager are found,
		// ##nosuch is not. The listings are read from ## and ##hgraphmanager.
		Object[] a = onDevice("dir", "##", null, "cd", "##services", null, "cd", "##nosuch", null,
				"cd", "#hgraphTest#hgraphmanager", null, "cd", "##", null,
				"dir recursively", "##", null, "dir full", "##hgraphmanager", null);
		String root = (String) a[0];
		assertTrue(root, root.contains("name=\"hgraphTest\""));
		assertTrue(root, root.contains("name=\"hgraphmanager\"") && root.contains("name=\"services\"")
				&& root.contains("name=\"connections manager\""));
		assertEquals(Boolean.TRUE, a[1]);
		assertEquals(Boolean.FALSE, a[2]);
		assertEquals(Boolean.TRUE, a[3]);
		assertEquals(Boolean.TRUE, a[4]);
		// recursively the listing goes below the managers; in full it shows the node's values
		assertTrue((String) a[5], ((String) a[5]).contains("path=\"#hgraphTest#services#\""));
		assertTrue((String) a[6], ((String) a[6]).contains("Live view interval"));
	}

	@Test
	public void newRenameAndRemoveNode() throws Exception {
		// Creates x twice, renames x to y, checks y and x with cd, creates x again, then removes y
		// and x. The final dir must show neither name.
		Object[] a = onDevice("new node", "##services", "x", "new node", "##services", "x", "cd", "##services#x", null,
				"set name", "##services", "x y", "cd", "##services#y", null, "cd", "##services#x", null,
				"new node", "##services", "x", "remove node", "##services", "y", "remove node", "##services", "x",
				"dir", "##services", null);
		assertEquals(Integer.valueOf(0), a[0]);
		// newNode answers 1 instead of 0 when the parent already has a child of that name.
		assertEquals("a second child of that name", Integer.valueOf(1), a[1]);
		assertEquals(Boolean.TRUE, a[2]);
		assertEquals(Integer.valueOf(0), a[3]);
		assertEquals(Boolean.TRUE, a[4]);
		// After the rename cd to x fails, which is why the later newNode of x succeeds with 0.
		assertEquals("the old name is free", Boolean.FALSE, a[5]);
		assertEquals(Integer.valueOf(0), a[6]);
		assertEquals(Integer.valueOf(0), a[7]);
		assertEquals(Integer.valueOf(0), a[8]);
		assertFalse((String) a[9], ((String) a[9]).contains("name=\"x\"") || ((String) a[9]).contains("name=\"y\""));
	}

	@Test
	public void liveViewReportsTheNodeUntilUnset() throws Exception {
		// Receives "callerPath value" strings from the handler callback, which runs on the
		// scheduler thread.
		final BlockingQueue updates = new LinkedBlockingQueue();
		final HgraphNode returnNode = new HgraphNode("live view test");
		// returnNode carries the LiveViewHandler that receives the live-view reports.
		returnNode.getFuncFunc().addHandler(new LiveViewHandler(new LiveViewCallback() {
			public void liveViewCallback(Path callerPath, String command, Value value) {
				updates.add(callerPath + " " + value.getValue());
			}
		}), null);
		final HgraphNode watched = new HgraphNode("watched");
		// The watched node is added directly under the manager's node parent, so its path must
		// equal ##watched, which is asserted below.
		final HgraphNode root = (HgraphNode) manager.getNodeParent();
		final Path path = manager.toPath("##watched");
		// All tree changes and the live-view setup run on the scheduler thread, like the calls
		// made through onDevice.
		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				root.addNodeChild(watched, null);
				root.addNodeChild(returnNode, null);
				// Setting the live view produces the first report, a description of the watched
				// node. Setting the temperature value then produces the second.
				manager.setLiveView(path, returnNode.getPath());
				watched.getValueFunc().setValue("temperature", "21", null);
			}
		});
		// Each poll waits up to five seconds; a null here means no report came.
		String update = (String) updates.poll(5, TimeUnit.SECONDS);
		assertNotNull(update);
		assertTrue(watched.getPath().equals(path));
		assertTrue(update, update.startsWith(watched.getPath() + " ") && update.contains("name=\"watched\""));
		update = (String) updates.poll(5, TimeUnit.SECONDS);
		// The report lists the new value but not liveHook, a value the manager keeps on the
		// watched node while the view is set.
		assertTrue(update, update.contains("name=\"temperature\"") && !update.contains("liveHook"));

		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				manager.unsetLiveView(path, null);
			}
		});
		// The sleep lets reports already in flight arrive before the queue is cleared, so the next
		// poll sees only reports made after unsetLiveView.
		Thread.sleep(1500);
		updates.clear();
		assertNull(updates.poll(1500, TimeUnit.MILLISECONDS));
		// Unsetting the view also removes the liveHook value from the watched node.
		assertNull("the live hook is gone", watched.getValueFunc().getValue("liveHook"));
	}
}
