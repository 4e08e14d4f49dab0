/*
 * Stand-in for net.ponder2.Main, the start of the Ponder2 policy engine (not served by any package
 * registry). The engine, an interpreter of its own, is not rebuilt. This stand-in checks that the
 * boot files it is given can be found and opens the engine's command shell on -port (loopback
 * only), which answers each command line with a prompt, so a client can drive a policy reload.
 */
package net.ponder2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Main {

	private static final String PROMPT = "$ ";

	public static void main(String[] args) {
		int port = -1;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-boot") && Main.class.getResource(args[i + 1]) == null)
				System.err.println("Ponder2 stand-in: boot file not found: " + args[i + 1]);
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
				System.out.print("Ponder2 stand-in: " + reply);
			}
			out.write((reply + PROMPT).getBytes("UTF-8"));
		}
		client.close();
	}
}
