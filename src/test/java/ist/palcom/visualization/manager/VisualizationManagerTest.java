package ist.palcom.visualization.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.XML;
import ist.palcom.visualization.engines.swing.PaintSurface;
import ist.palcom.visualization.engines.swing.SwingVisualizationEngine;
import ist.palcom.visualization.engines.swing.widgets.custom.PalConnection;
import ist.palcom.visualization.engines.swing.widgets.custom.PalDeviceWindow;
import ist.palcom.visualization.engines.swing.widgets.custom.PalNode;
import ist.palcom.visualization.engines.swing.widgets.custom.PalServiceWindow;
import ist.palcom.visualization.hgraphproxy.ConnectionHgraphProxy;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.NodeHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ServiceWindowHgraphProxy;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The browser under a display (CI runs the tests under Xvfb).
 */
public class VisualizationManagerTest {

	/**
	 * Parent of the manager under test; its invokator delivers mirror-in commands as though the
	 * accomplice sent them.
	 */
	private HgraphNode host = new HgraphNode("host");
	private VisualizationManager vm;
	private List<String> triggered = new ArrayList<String>();

	/**
	 * Packs one mirror-in message the way X:ACCDEVICE sends it: sender, command, path and the data
	 * as XML, in a node with an empty name.
	 */
	private void mirrorIn(String command, String path, String data) {
		HgraphNode n = new HgraphNode("");
		n.getValueFunc().addValue(new Value("sender", "X:ACCDEVICE"), null);
		n.getValueFunc().addValue(new Value("command", command), null);
		n.getValueFunc().addValue(new Value("path", path), null);
		n.getValueFunc().addValue(new Value("dataXML", data), null);
		host.getFuncFunc().getGenericInvokator().invoke(MirrorInHandler.CMD_MIRRORIN, vm.getPath(), new Value("", n));
	}

	@Test
	public void mirrorsDevicesServicesAndConnectionsIntoWindows() throws Exception {
		// Windows and the Robot screen capture need a real display; the test is skipped when
		// headless.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		vm = new VisualizationManager(new SwingVisualizationEngine());
		TypeManager tm = new TypeManager();
		host.addNodeChild(vm, null);
		host.addNodeChild(tm, null);
		vm.setTypeManagerName(tm);
		// Records the commands the manager raises, so the assertions below can check them in
		// order.
		vm.getFuncFunc().addListener(new AbstractListener("t", "t", null) {
			public void trigger(String command, Value value, Path callerPath) {
				if (command.equals("cmd_viztrigger"))
					triggered.add(command + " " + ((IHgraphNode) value.getValue()).getValueFunc().getValue("command").getValue());
				else if (command.equals("cmd_connect"))
					triggered.add(command + " " + value.getName() + " " + value.getValue());
			}
		}, null);

		// A sender not seen before is asked for its whole mirror.
		mirrorIn("cmd_addchild", "#mirrornode", "<x/>");
		// Only the sync request so far; no cmd_connect yet.
		assertEquals("[cmd_viztrigger syncing]", triggered.toString());
		// The window is open and painted before the reply comes.
		Thread.sleep(1000);
		// The connection's other end, the accomplice's own service, has a window too. The reply is
		// read in one event, so its windows get one paint.
		final HgraphNode tree = TypeManagerTest.mirrorTree();
		DeviceWindowHgraphProxy acc = new DeviceWindowHgraphProxy("accdevice", "X:ACCDEVICE", "1.0", "0", "sel", "rsel", "true");
		acc.addNodeChild(new ServiceWindowHgraphProxy("Overview Browser Accomplice Service", "S2", "0", "true", "true", "P1", "true", "1", "acc", "true"), null);
		tree.addNodeChild(acc, null);
		// invokeAndWait reads the whole reply on the event thread as one event, which gives the
		// single paint described above.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				mirrorIn(VisualizationManager.CMD_SYNC, "", tree.toXMLRecursively());
			}
		});

		// The mirror is kept under the sender's name.
		MirrorNode mirror = (MirrorNode) child(vm, "X:ACCDEVICE");
		DeviceWindowHgraphProxy dev = (DeviceWindowHgraphProxy) child(mirror, "X:echodevice");
		final PalDeviceWindow devWin = (PalDeviceWindow) dev.getWidget();
		PalServiceWindow serWin = (PalServiceWindow) ((ServiceWindowHgraphProxy) child(dev, "S1")).getWidget();
		PalConnection line = (PalConnection) ((ConnectionHgraphProxy) child(mirror, "C1")).getWidget();
		assertTrue(devWin.isShowing());
		// The service window sits two containers below its device window.
		assertEquals(devWin, serWin.getParent().getParent());
		assertEquals(devWin.getParent().getParent(), line.getMainContext().getPaintSurface().getComponent(1));
		// The line shows once its end windows are found, without a click: the screen already shows
		// what a new paint of the whole window shows.
		final PaintSurface surface = line.getMainContext().getPaintSurface();
		// Captured before the forced repaint; equal pixels afterwards mean the line was already
		// drawn.
		int[] shown = shot(surface);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				surface.paintImmediately(0, 0, surface.getWidth(), surface.getHeight());
			}
		});
		assertTrue(Arrays.equals(shown, shot(surface)));

		// A change inside the mirror reaches the proxy at its path.
		mirrorIn("cmd_setvalue", "#mirrornode#X:echodevice", XML.valueToXML(new Value("Is Alive", "false")));
		assertFalse(dev.getIsAlive());
		// Set back to alive before the clicks below.
		mirrorIn("cmd_setvalue", "#mirrornode#X:echodevice", XML.valueToXML(new Value("Is Alive", "true")));

		// A click on the H marker of the opened device window opens the hgraph browser there.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The window is opened first so its H marker can be clicked, taken here as 10
				// pixels in from the right edge and 12 down.
				devWin.doToggleMinimized();
				devWin.doMouseClicked(new Point(devWin.getWidth() - 10, 12));
			}
		});
		// Entry 0 is the sync request, so the click's cmd_connect is entry 1.
		assertEquals("cmd_connect X:echodevice ##", triggered.get(1));
		// A second click opens a new browser, whose root again takes the device's name.
		NodeHgraphProxy first = (NodeHgraphProxy) child(vm, "EchoDevice");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				devWin.doMouseClicked(new Point(devWin.getWidth() - 10, 12));
			}
		});
		NodeHgraphProxy root = (NodeHgraphProxy) child(vm, "EchoDevice");
		// child returns the first match by name, so a different node here means the second click
		// replaced the first browser's root.
		assertTrue(root != first && ((PalNode) root.getWidget()).isShowing());
		vm.toggleHgraphOff();
		assertFalse(((PalNode) root.getWidget()).isShowing());
	}

	private static int[] shot(Component c) throws Exception {
		// The sleep lets pending repaints be queued; the empty invokeAndWait then waits until the
		// event thread has run them, so the capture shows them.
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		BufferedImage image = new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
		// Pixels row by row, one int each, so Arrays.equals compares two captures pixel for pixel.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/**
	 * The first child whose node name is exactly name, or null.
	 */
	static IHgraphNode child(IHgraphNode parent, String name) {
		for (java.util.Iterator i = parent.getChildIterator(); i.hasNext();) {
			IHgraphNode n = (IHgraphNode) i.next();
			if (n.getNodeName().equals(name))
				return n;
		}
		return null;
	}
}
