/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API (not served by any
 * package registry). A serial port exists for each system property "javax.comm.<port name>"; its
 * value names the file or named pipe the port reads from, e.g. -Djavax.comm.COM2=/tmp/com2.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	private static final String PREFIX = "javax.comm.";

	private String name;
	private String file;

	private CommPortIdentifier(String name, String file) {
		this.name = name;
		this.file = file;
	}

	public static Enumeration getPortIdentifiers() {
		Vector ports = new Vector();
		for (Enumeration e = System.getProperties().propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(PREFIX))
				ports.addElement(new CommPortIdentifier(key.substring(PREFIX.length()), System.getProperty(key)));
		}
		return ports.elements();
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	/** The file is opened when the port's input stream is asked for. */
	public SerialPort open(String appName, int timeout) throws PortInUseException {
		return new SerialPort(file);
	}
}
