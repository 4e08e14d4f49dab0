/*
 * Stand-in for de.mud.telnet.TelnetWrapper of the JTA telnet library (not served by any package
 * registry): a plain line-based client over a TCP socket, with the members the project calls.
 */
package de.mud.telnet;

import java.io.IOException;
import java.net.Socket;

public class TelnetWrapper {

	private Socket socket;

	public void connect(String host, int port) throws IOException {
		socket = new Socket(host, port);
	}

	/** Blocks until some bytes arrive; returns how many were read, or -1 at end of stream. */
	public int read(byte[] b) throws IOException {
		return socket.getInputStream().read(b);
	}

	public void send(String cmd) throws IOException {
		socket.getOutputStream().write((cmd + "\n").getBytes("UTF-8"));
		socket.getOutputStream().flush();
	}

	public void disconnect() throws IOException {
		socket.close();
	}
}
