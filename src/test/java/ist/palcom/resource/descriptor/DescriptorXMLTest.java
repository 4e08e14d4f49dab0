/*
 * Checks the resource descriptors against their XML form and against each other. Each descriptor
 * is written with getXMLData and read back through FunctionInfoXMLFactory, and the result must be
 * equal to the original. Other checks cover proxies made from a description, lookups by id, data
 * references that carry parameter data, and the hgraph nodes that mirror descriptor values.
 */
package ist.palcom.resource.descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.resource.function.FunctionInfoXMLFactory;
import ist.palcom.xml.XMLRepresentable;

import java.util.ArrayList;

import org.junit.Test;

public class DescriptorXMLTest {

	/**
	 * Serializes the node and parses the whole byte array back, from offset 0 to its length, so
	 * the result is a freshly built object, not the original.
	 */
	private static XMLRepresentable roundTrip(AbstractXMLRepresentable node) throws Exception {
		byte[] xml = node.getXMLData();
		return new FunctionInfoXMLFactory().createFromXMLData(xml, 0, xml.length);
	}

	/** The proxy of EchoService. */
	private static ServiceProxy echoProxy() {
		// Two commands, In with direction "in" and Out with direction "out", each with one
		// text/plain param named "value"; the local SID "3" has no device ID.
		ServiceProxy sp = new ServiceProxy("EchoService");
		Command in = new Command("In", "in");
		in.addParamAndInfo(new Param("value", "text/plain"));
		sp.addControlItemAndInfo(in);
		Command out = new Command("Out", "out");
		out.addParamAndInfo(new Param("value", "text/plain"));
		sp.addControlItemAndInfo(out);
		sp.getInfo().setLocalSID(new LocalSID(null, "3"));
		return sp;
	}

	@Test
	public void serviceDescriptionComesBackEqualAndMakesAProxy() throws Exception {
		PRDServiceFMDescription sd = echoProxy().getInfo();
		PRDServiceFMDescription back = (PRDServiceFMDescription) roundTrip(sd);
		// Both object equality and identical XML text are required, so a field that equals ignores
		// but the XML carries must still survive the round trip.
		assertEquals(sd, back);
		assertEquals(new String(sd.getXMLData()), new String(back.getXMLData()));

		// The proxy built from the parsed description must have the same structure as the local
		// one.
		ServiceProxy remote = (ServiceProxy) back.createInstance();
		Command in = (Command) remote.findItem("In");
		assertEquals("in", in.getDirection());
		// findItem also reaches params, and returns the same object that getParam(0) holds.
		assertSame(in.getParam(0), remote.findItem("value"));
		// The remote command's info is the very object the description's lookup returns, so proxy
		// and description share their info objects.
		assertSame(back.lookupCommand("Out"), ((Command) remote.findItem("Out")).getInfo());
	}

	@Test
	public void deviceServiceListAndConnectionComeBackEqual() throws Exception {
		PRDDevice device = new PRDDevice("EchoDevice", new DeviceID("X:echo"), "1.0", (byte) '1', new Selector("5"),
				new Selector("6"));
		assertEquals(device, roundTrip(device));
		assertEquals(new DeviceID("X:echo"), ((PRDDevice) roundTrip(device)).getDeviceID());

		PRDServiceList list = new PRDServiceList(new LocalSID(new DeviceID("X:echo"), null));
		list.addPRDService(new PRDService("EchoService", new LocalSID(new DeviceID("X:echo"), "3"), PRDService.UNICAST, true, false,
				"P1", false, "1", "Echo service"));
		// The sub list is added after the service, so it sits at index 1.
		list.addPRDServiceListItem(new PRDSubList("asm", "Assembly", new LocalSID(new DeviceID("X:echo"), "9")));
		PRDServiceList listBack = (PRDServiceList) roundTrip(list);
		assertEquals(list, listBack);
		assertEquals("Assembly", ((PRDSubList) listBack.getPRDServiceListItem(1)).getKindAsString());

		PRDConnection c = new PRDConnection(new LocalSID(new DeviceID("X:p"), "1"), new LocalSID(new DeviceID("X:c"), "2"));
		PRDConnectionList cl = new PRDConnectionList();
		cl.addPRDConnection(c);
		PRDConnection cBack = ((PRDConnectionList) roundTrip(cl)).getPRDConnection(0);
		assertEquals(c, cBack);
		// getDeviceID gives the second SID's device and getRemoteDeviceID the first's, as these
		// two checks show.
		assertEquals(new DeviceID("X:c"), cBack.getDeviceID());
		assertEquals(new DeviceID("X:p"), cBack.getRemoteDeviceID());
		// Swapping the two SIDs gives an unequal connection, so the order of the SIDs counts for
		// equality.
		assertFalse(c.equals(new PRDConnection(c.getLocalSID2(), c.getLocalSID1())));
	}

	@Test
	public void idsRoundTripAndAreMapKeys() throws Exception {
		ServiceID sid = new ServiceID(new DeviceID("X:1"), "TF7", new DeviceID("X:1"), "TF7", null, null, null, null);
		ServiceInstanceID siid = new ServiceInstanceID(new DeviceID("X:dev"), sid, "2");
		assertEquals(siid, roundTrip(siid));
		assertEquals(sid, roundTrip(sid));

		// The keys looked up are fresh instances, so these lookups only succeed if hashCode agrees
		// with equals.
		java.util.HashMap map = new java.util.HashMap();
		map.put(new DeviceID("X:dev"), "d");
		map.put(new ServiceID(new DeviceID("X:1"), "TF7", new DeviceID("X:1"), "TF7", null, null, null, null), "s");
		assertEquals("d", map.get(new DeviceID("X:dev")));
		assertEquals("s", map.get(sid));
		assertEquals("X:dev", new DeviceID("X:dev").toString());
		// The IDs differ only in the second string, "TF8" against "TF7", and that alone makes them
		// unequal.
		assertFalse(sid.equals(new ServiceID(new DeviceID("X:1"), "TF8", new DeviceID("X:1"), "TF7", null, null, null,
				null)));
		assertFalse(siid.equals(new ServiceInstanceID(new DeviceID("X:dev"), sid, "3")));
	}

	@Test
	public void lookupsAndFindItem() {
		ServiceProxy sp = echoProxy();
		Group g = new Group("settings");
		g.addControlItemAndInfo(new Command("Set", "in"));
		// The group nests Set one level below the proxy, so findItem and lookupCommand must search
		// inside groups.
		sp.addControlItemAndInfo(g);

		// findItem matches the proxy's own ID as well as its items.
		assertSame(sp, sp.findItem("EchoService"));
		assertEquals("Set", sp.findItem("Set").getID());
		assertNull(sp.findItem("nothing"));
		assertSame(sp.getInfo().lookupCommand("Set"), ((Command) sp.findItem("Set")).getInfo());
		// lookupCommand finds commands only, so a param's ID gives null.
		assertNull(sp.getInfo().lookupCommand("value"));
		CommandInfo in = (CommandInfo) sp.getInfo().lookupCommand("In");
		assertSame(((Command) sp.findItem("In")).getParam("value").getInfo(), in.lookupParam("value"));
		assertNull(in.lookupParam("other"));
		// Matching takes the direction into account: the same ID with direction "in" finds
		// nothing.
		assertSame(sp.findItem("Out"), sp.findMatchingCommand(new Command("Out", "out")));
		assertNull(sp.findMatchingCommand(new Command("Out", "in")));
	}

	@Test
	public void dataReferencesCarryTheData() {
		ServiceProxy sp = echoProxy();
		((Command) sp.findItem("In")).getParam("value").setData("a".getBytes());
		((Command) sp.findItem("Out")).getParam("value").setData("b".getBytes());
		ArrayList data = new ArrayList();
		// References are given out in order while the data is collected, so In gets 0 and Out gets
		// 1, matching the list's two entries.
		sp.setDataRefsAndAddDataToList(data);
		assertEquals(2, data.size());
		assertEquals(1, ((Command) sp.findItem("Out")).getParam("value").getInfo().getDataRef());

		ServiceProxy remote = (ServiceProxy) sp.getInfo().createInstance();
		// Each param takes the array at its reference index: index 0, "x", goes to In and index 1,
		// "y", goes to Out.
		remote.setDataAccordingToDataRefs(new byte[][] { "x".getBytes(), "y".getBytes() });
		assertArrayEquals("y".getBytes(), ((Command) remote.findItem("Out")).getParam("value").getData());
		assertArrayEquals("x".getBytes(), ((Command) remote.findItem("In")).getParam("value").getData());
	}

	@Test
	public void hgraphMirrorHoldsTheValues() {
		PRDService s = new PRDService("EchoService", new LocalSID(null, "3"), PRDService.UNICAST, true, false, "P1",
				false, "1", "Echo service");
		// A service's node name is its name prefixed with "S - ".
		assertEquals("S - EchoService", s.getNodeName());
		assertEquals("EchoService", s._node.getValueFunc().getValue("name").getValue());

		PRDServiceFMDescription sd = echoProxy().getInfo();
		// Children are named by kind and ID, such as "CmdI - In" for a command and "PI - value"
		// for a param.
		HgraphNode cmd = (HgraphNode) sd._node.getChildNamed("CmdI - In");
		assertEquals("in", cmd.getValueFunc().getValue("direction").getValue());
		HgraphNode param = (HgraphNode) cmd.getChildNamed("PI - value");
		assertEquals("text/plain", param.getValueFunc().getValue("type").getValue());
	}
}
