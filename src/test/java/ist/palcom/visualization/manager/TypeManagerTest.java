/*
 * Writes an hgraph tree of visualization proxies to XML and reads it back through TypeManager. The
 * checks cover the proxy types and values, single values, a browsed node turned into a generic
 * NodeHgraphProxy, and malformed input. mirrorTree builds the shared fixture, and
 * VisualizationManagerTest also uses it.
 */
package ist.palcom.visualization.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.XML;
import ist.palcom.visualization.hgraphproxy.ConnectionHgraphProxy;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.NodeHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ServiceWindowHgraphProxy;

import java.util.Iterator;

import org.junit.Test;

public class TypeManagerTest {

	/**
	 * Builds a mirror root holding an echo device proxy with service S1, plus a connection from
	 * that device's S1 to S2 on X:ACCDEVICE; the constructors take positional strings.
	 */
	static HgraphNode mirrorTree() {
		HgraphNode mirror = new HgraphNode("mirrornode");
		DeviceWindowHgraphProxy dev = new DeviceWindowHgraphProxy("EchoDevice", "X:echodevice", "1.0", "0", "sel", "rsel", "true");
		dev.addNodeChild(new ServiceWindowHgraphProxy("EchoService", "S1", "0", "true", "true", "P1", "true", "1", "echo", "true"), null);
		mirror.addNodeChild(dev, null);
		mirror.addNodeChild(new ConnectionHgraphProxy("C1", "X:ACCDEVICE", "X:echodevice", "S1", "X:ACCDEVICE", "S2", "true"), null);
		return mirror;
	}

	@Test
	public void readsMirroredProxiesWithTheirTypesAndValues() throws Exception {
		// A full round trip: toXMLRecursively writes the whole tree, and fromXML rebuilds the
		// proxy types.
		IHgraphNode read = new TypeManager().fromXML(mirrorTree().toXMLRecursively());
		assertEquals("mirrornode", read.getNodeName());
		DeviceWindowHgraphProxy dev = null;
		ConnectionHgraphProxy con = null;
		// Children are found by type, so their order does not matter.
		for (Iterator i = read.getChildIterator(); i.hasNext();) {
			Object n = i.next();
			if (n instanceof DeviceWindowHgraphProxy) dev = (DeviceWindowHgraphProxy) n;
			if (n instanceof ConnectionHgraphProxy) con = (ConnectionHgraphProxy) n;
		}
		// The node name is the device ID; getName returns the name given as the first constructor
		// argument.
		assertEquals("X:echodevice", dev.getNodeName());
		assertEquals("EchoDevice", dev.getName());
		assertTrue(dev.getIsAlive());
		ServiceWindowHgraphProxy ser = (ServiceWindowHgraphProxy) dev.getChildIterator().next();
		assertEquals("S1", ser.getNodeName());
		assertEquals("EchoService", ser.getName());
		// No widget after reading, since no visualization engine is involved.
		assertEquals(null, ser.getWidget());
		// S2 is the sixth constructor argument in mirrorTree.
		assertEquals("S2", con.getLocalSID2Ser());
	}

	@Test
	public void readsValuesOfEachType() throws Exception {
		TypeManager tm = new TypeManager();
		Value v = tm.valueFromXML(XML.valueToXML(new Value("Is Alive", "false")));
		assertEquals("Is Alive", v.getName());
		assertEquals("false", v.getValue());
		// A value built from an int comes back as an Integer, not as a string.
		assertEquals(Integer.valueOf(7), tm.valueFromXML(XML.valueToXML(new Value("n", 7))).getValue());
	}

	@Test
	public void readsABrowsedNodeAsProxyWithItsChildren() throws Exception {
		// toXML writes only the node itself, which is read as a generic proxy with path
		// "#mirrornode#" and two children.
		NodeHgraphProxy p = new TypeManager().nodeHgraphProxyFromXML(mirrorTree().toXML());
		assertEquals("#mirrornode#", p.getPPath());
		assertEquals(2, p.getNumberOfChildren());
		NodeHgraphProxy child = (NodeHgraphProxy) p.getChildIterator().next();
		assertTrue(child.getPPath().startsWith("#mirrornode#"));
		// each value of the browsed node is read once, under its own name
		NodeHgraphProxy dev = new TypeManager().nodeHgraphProxyFromXML(mirrorTree().getChildNamed("X:echodevice").toXML());
		assertEquals("true", dev.getValueFunc().getValue(DeviceWindowHgraphProxy.VAL_ISALIVE).getValue());
		// Asking for a null value name yields null.
		assertNull(dev.getValueFunc().getValue(null));
	}

	@Test(expected = ist.palcom.xml.XMLException.class)
	public void refusesXMLThatIsNotWellFormed() throws Exception {
		// An element that is never closed makes fromXML throw XMLException.
		new TypeManager().fromXML("<ist.palcom.hgraph.HgraphNode name=\"a\">");
	}
}
