/*
 * Stand-in for net.ponder2.Main, the start of the Ponder2 policy engine (not served by any package
 * registry). The engine, an interpreter of its own, is not rebuilt. This stand-in reads the boot
 * files it is given: it creates their managed objects through their factories and keeps their
 * events and policies; an event raised with event() has the actions of the policies on it run by
 * their target objects, each "$argument" replaced by the event's value (no conditions or other
 * policy language). It opens the engine's command shell on -port (loopback only), which answers
 * each command line with a prompt and rereads the policies on "read", so a policy reload runs.
 */
package net.ponder2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.twicom.qdparser.TaggedElement;

public class Main {

	private static final String PROMPT = "$ ";

	/** The managed objects by path, the argument names of each event, the policies by name. */
	private static Map objects = new HashMap();
	private static Map events = new HashMap();
	private static Map policies = new HashMap();

	public static void main(String[] args) {
		int port = -1;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-boot")) {
				URL boot = Main.class.getResource(args[i + 1]);
				if (boot == null)
					System.err.println("Ponder2 stand-in: boot file not found: " + args[i + 1]);
				else
					try {
						load(boot.openStream());
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		if (port < 0)
			return;
		try {
			final ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
			Thread shell = new Thread("Ponder2 shell") {
				public void run() {
					while (true) {
						try {
							serve(server.accept());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
			shell.setDaemon(true);
			shell.start();
		} catch (IOException e) {
			System.err.println("Ponder2 stand-in: no shell on port " + port + ": " + e);
		}
	}

	/** Answers each command line of one client; "read" reports whether the file is readable. */
	private static void serve(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		OutputStream out = client.getOutputStream();
		out.write(PROMPT.getBytes("UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String reply = "";
			if (line.startsWith("read ")) {
				String path = line.substring(5).trim();
				reply = new File(path).canRead() ? "read " + path + "\n" : "cannot read " + path + "\n";
				try {
					load(new FileInputStream(path));
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.print("Ponder2 stand-in: " + reply);
			}
			out.write((reply + PROMPT).getBytes("UTF-8"));
		}
		client.close();
	}

	/** Keeps the managed objects (created here), events and policies of a boot or policy file. */
	private static synchronized void load(InputStream in) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement()
				.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (!(nodes.item(i) instanceof Element))
				continue;
			Element e = (Element) nodes.item(i);
			String name = e.getAttribute("name");
			if (e.getTagName().equals("create"))
				objects.put(name, ((ManagedObjectFactory) Class.forName(e.getAttribute("factory")).newInstance())
						.create(tagged(e, new HashMap()), new Result()));
			else if (e.getTagName().equals("event"))
				events.put(name, e.getAttribute("args").split(" "));
			else if (e.getTagName().equals("policy"))
				policies.put(name, e);
		}
	}

	/** Raises the event name with the values of its arguments: the policies on it act. */
	public static synchronized void event(String name, String[] args) {
		Map values = new HashMap();
		String[] names = (String[]) events.get(name);
		for (int i = 0; names != null && i < names.length && i < args.length; i++)
			values.put("$" + names[i], args[i]);
		for (Iterator p = policies.values().iterator(); p.hasNext();) {
			Element policy = (Element) p.next();
			if (!policy.getAttribute("event").equals(name))
				continue;
			NodeList actions = policy.getElementsByTagName("action");
			for (int i = 0; i < actions.getLength(); i++) {
				Element action = (Element) actions.item(i);
				((ManagedObject) objects.get(action.getAttribute("target"))).execute(tagged(action, values), new Result());
			}
		}
	}

	/** The element e as the policy engine hands it to a managed object, "$argument" values replaced. */
	private static TaggedElement tagged(Element e, Map values) {
		TaggedElement t = new TaggedElement(e.getTagName());
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String value = attributes.item(i).getNodeValue();
			t.setAttribute(attributes.item(i).getNodeName(), values.containsKey(value) ? (String) values.get(value) : value);
		}
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i) instanceof Element)
				t.add(tagged((Element) children.item(i), values));
		return t;
	}
}
