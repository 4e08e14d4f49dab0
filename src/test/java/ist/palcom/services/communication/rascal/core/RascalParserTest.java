/*
 * Feeds RASCAL configurations through a SAX parser whose handler is RascalParser, which fills a
 * JADE Profile with parameters and network media and collects AgentInfo entries in a list. One
 * test reads the configuration on the class path and checks every value it sets; the other shows
 * that only agents inside an agents element are collected.
 */
package ist.palcom.services.communication.rascal.core;

import static org.junit.Assert.assertEquals;

import ist.palcom.services.communication.rascal.core.util.AgentInfo;
import ist.palcom.services.communication.rascal.core.util.ConfigFileReader;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;

import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.util.leap.ArrayList;
import jade.util.leap.List;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class RascalParserTest {

	/**
	 * A fresh list is handed to the handler and returned once parsing ends, so it holds only this
	 * parse's agents.
	 */
	private List parse(InputStream config, Profile profile) throws Exception {
		List agents = new ArrayList();
		SAXParserFactory.newInstance().newSAXParser().parse(config, new RascalParser(profile, agents));
		return agents;
	}

	@Test
	public void shippedConfigurationFillsProfileAndAgents() throws Exception {
		Profile profile = new ProfileImpl();
		// The configuration is read as a class path resource, found relative to the instance
		// passed in.
		List agents = parse(ConfigFileReader.open(new RascalParserTest(),
				"/ist/palcom/services/communication/rascal/rascal.xml"), profile);

		assertEquals(1, agents.size());
		assertEquals("rascal", ((AgentInfo) agents.get(0)).getId());
		assertEquals("ist.palcom.services.communication.rascal.core.RascalAgent", ((AgentInfo) agents.get(0)).getClassName());
		// Media entries end up as specifiers under "default-networks", not as plain parameters.
		List media = profile.getSpecifiers("default-networks");
		assertEquals(1, media.size());
		assertEquals("datagram", ((MediaInfo) media.get(0)).getProtocol());
		assertEquals("ist.palcom.mal.udp.UDPMediaManager", ((MediaInfo) media.get(0)).getClassName());
		assertEquals("100000", profile.getParameter("receiveBufferSize", null));
		assertEquals("100000", profile.getParameter("sendBufferSize", null));
		assertEquals("1099", profile.getParameter(Profile.LOCAL_PORT, null));
		assertEquals("3000", profile.getParameter("socket-port", null));
		assertEquals("false", profile.getParameter("rma", null));
	}

	@Test
	public void agentsBeforeTheAgentsElementAreDiscarded() throws Exception {
		// The agent "early" comes before the agents element and must not be collected; only
		// "kept", inside it, is.
		String xml = "<rascal><agent id='early'><class>A</class></agent>"
				+ "<agents><agent id='kept'><class>B</class></agent></agents></rascal>";
		List agents = parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new ProfileImpl());

		assertEquals(1, agents.size());
		assertEquals("kept", ((AgentInfo) agents.get(0)).getId());
	}
}
