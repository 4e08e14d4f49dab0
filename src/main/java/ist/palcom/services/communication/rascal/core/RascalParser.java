/*
 * Reads an XML configuration through SAX callbacks, building agent entries into the caller's list
 * and media entries into a private list, and writing ports, buffer sizes and the rma setting into
 * the JADE profile. startElement opens a fresh text buffer for each element, characters fills it,
 * and endElement uses it according to the closing tag name.
 */
package ist.palcom.services.communication.rascal.core;

import ist.palcom.services.communication.rascal.core.util.AgentInfo;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;

import jade.core.Profile;
import jade.util.leap.ArrayList;
import jade.util.leap.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RascalParser extends DefaultHandler {

	private List xmlAgents, medias;
	private Profile p;

	private AgentInfo agent;
	private MediaInfo media;
	private StringBuffer buffer = null;

	public RascalParser(Profile jadeProfile, List xmlAgents) {
		this.xmlAgents = xmlAgents;
		this.medias = new ArrayList();
		this.p = jadeProfile;
	}

	public void startElement(String namespaceURI, String sName,
			String qName, Attributes attrs) throws SAXException {
		// A new buffer per start tag means endElement sees only the text read since the latest
		// start tag.
		buffer = new StringBuffer();
		if ("agents".equalsIgnoreCase(qName)) {
			// The caller's list is cleared on agents, so it ends up holding only the agents of
			// this document.
			xmlAgents.clear();
		} else if ("agent".equalsIgnoreCase(qName)) {
			agent = new AgentInfo();
			agent.setId(attrs.getValue("id"));
		} else if ("media-info".equalsIgnoreCase(qName)) {
			media = new MediaInfo();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (buffer != null)
			buffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName,
			String qName) throws SAXException {

		if ("agent".equalsIgnoreCase(qName)) {
			xmlAgents.add(agent);
		}
		
		if ("media-info".equalsIgnoreCase(qName)) {
			medias.add(media);
		} else if ("mediaClass".equalsIgnoreCase(qName)) {
			// mediaClass and protocol must sit inside media-info, because media is only set there.
			media.setClassName(buffer.toString());
		}
		else if ("protocol".equalsIgnoreCase(qName)) {
			media.setProtocol(buffer.toString());
		} else if ("receiveBufferSize".equalsIgnoreCase(qName)) {
			p.setParameter("receiveBufferSize", buffer.toString());
		} else if ("sendBufferSize".equalsIgnoreCase(qName)) {
			p.setParameter("sendBufferSize", buffer.toString());
		} else if ("class".equalsIgnoreCase(qName)) {
			// class must sit inside agent, which is the only place agent is set.
			agent.setClassName(buffer.toString());

		} else if ("rmi-port".equalsIgnoreCase(qName)) {
			// The rmi-port value is stored under the profile key local-port.
			p.setParameter("local-port", buffer.toString());

		} else if ("socket-port".equalsIgnoreCase(qName)) {
			p.setParameter("socket-port", buffer.toString());

		} else if ("rma".equalsIgnoreCase(qName)) {
			p.setParameter("rma", buffer.toString());
		} else if ("media-managers".equalsIgnoreCase(qName)) {
			// When media-managers closes, the collected media entries are handed to the profile as
			// default-networks.
			p.setSpecifiers("default-networks", medias); 
		}
	}
}
