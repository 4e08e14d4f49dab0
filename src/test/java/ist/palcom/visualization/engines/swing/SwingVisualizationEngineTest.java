/*
 * SwingVisualizationEngine.newWidget picks a Swing widget from the fully qualified class name of a
 * visualization proxy. Each proxy kind gets its own widget class, the mirror node gets the
 * accomplice window, and a class it has no widget for gives null.
 */
package ist.palcom.visualization.engines.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ist.palcom.visualization.engines.swing.widgets.custom.PalAccompliceWindow;
import ist.palcom.visualization.engines.swing.widgets.custom.PalAssemblyWindow;
import ist.palcom.visualization.engines.swing.widgets.custom.PalConnection;
import ist.palcom.visualization.engines.swing.widgets.custom.PalDeviceWindow;
import ist.palcom.visualization.engines.swing.widgets.custom.PalNode;
import ist.palcom.visualization.engines.swing.widgets.custom.PalServiceWindow;
import ist.palcom.visualization.hgraphproxy.AssemblyWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ConnectionHgraphProxy;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.NodeHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ServiceWindowHgraphProxy;
import ist.palcom.visualization.manager.MirrorNode;

import org.junit.Test;

public class SwingVisualizationEngineTest {

	@Test
	public void makesTheWidgetOfEachProxyKind() {
		SwingVisualizationEngine e = new SwingVisualizationEngine();
		assertEquals(PalDeviceWindow.class, e.newWidget(DeviceWindowHgraphProxy.class.getName()).getClass());
		assertEquals(PalServiceWindow.class, e.newWidget(ServiceWindowHgraphProxy.class.getName()).getClass());
		assertEquals(PalAssemblyWindow.class, e.newWidget(AssemblyWindowHgraphProxy.class.getName()).getClass());
		assertEquals(PalConnection.class, e.newWidget(ConnectionHgraphProxy.class.getName()).getClass());
		assertEquals(PalNode.class, e.newWidget(NodeHgraphProxy.class.getName()).getClass());
		// MirrorNode maps to the accomplice window, not to a generic node widget.
		assertEquals(PalAccompliceWindow.class, e.newWidget(MirrorNode.class.getName()).getClass());
		// A plain HgraphNode has no widget, so newWidget returns null instead of throwing.
		assertNull(e.newWidget("ist.palcom.hgraph.HgraphNode"));
	}
}
