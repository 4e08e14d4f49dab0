package ist.palcom.services.communication.rascal;

import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.services.communication.rascal.comm.CommunicationService;
import ist.palcom.services.communication.rascal.core.RascalParser;
import ist.palcom.services.communication.rascal.core.util.AgentInfo;
import ist.palcom.services.communication.rascal.core.util.ConfigFileReader;
import ist.palcom.services.communication.rascal.core.util.IConstants;
import ist.palcom.services.communication.rascal.mal.RascalMediaManagerService;
import ist.palcom.services.communication.rascal.ponder.common.service.PonderService;

import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.util.leap.ArrayList;
import jade.util.leap.Iterator;
import jade.util.leap.List;
import jade.wrapper.AgentContainer;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Starts RASCAL: reads the configuration file named by the first argument (default rascal.xml,
 * looked up next to this class, then as a file, then as a URL), boots a JADE main container with
 * the Ponder, communication and media manager services, and starts the agents of the
 * configuration. The calling thread then runs the scheduler of the services' threads.
 */
public class StartRascal {

	private static PalcomScheduler scheduler;

	public static PalcomScheduler getScheduler() {
		return scheduler;
	}

	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : "rascal.xml";
		InputStream config = ConfigFileReader.open(new StartRascal(), file);
		// A missing configuration ends main before JADE boots, and getScheduler then returns null.
		if (config == null) {
			System.err.println("Cannot open the RASCAL configuration " + file);
			return;
		}
		Profile profile = new ProfileImpl();
		List agents = new ArrayList();
		// The parser fills the profile and the agent list. The parameters set below come after it,
		// so they override the same parameters given in the configuration.
		SAXParserFactory.newInstance().newSAXParser().parse(config, new RascalParser(profile, agents));

		// The Ponder service first: the communication service looks it up while it boots.
		profile.setParameter(Profile.SERVICES, PonderService.class.getName() + ";"
				+ CommunicationService.class.getName() + ";" + RascalMediaManagerService.class.getName());
		// JADE keeps to the local address (no multicast main detection); RASCAL talks to other platforms through its media only.
		String host = System.getProperty("palcom.localhost", "127.0.0.1");
		profile.setParameter(Profile.MAIN_HOST, host);
		profile.setParameter(Profile.LOCAL_HOST, host);
		profile.setParameter(Profile.NO_MTP, "true");
		profile.setParameter(Profile.DETECT_MAIN, "false");

		// The services schedule their threads while they boot.
		scheduler = new PalcomScheduler();
		// Booting the main container boots the services, which set RascalMediaManager's static
		// fields.
		AgentContainer container = Runtime.instance().createMainContainer(profile);
		for (Iterator it = agents.iterator(); it.hasNext();) {
			AgentInfo agent = (AgentInfo) it.next();
			// Agents start in configuration order, with no arguments. An agent that cannot be
			// created throws out of main and stops the agents after it.
			container.createNewAgent(agent.getId(), agent.getClassName(), null).start();
		}
		// The JADE management agent starts only when the configuration sets START_RMA to exactly
		// "true".
		if ("true".equals(profile.getParameter(IConstants.START_RMA, null)))
			container.createNewAgent("rma", "jade.tools.rma.rma", null).start();
		// Does not return: the calling thread runs the scheduler from here on.
		scheduler.run();
	}
}
