package ist.palcom.services.saturimeter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/** *********************************************************************** */
/*
 * socketRequestHandler.java
 */
/** *********************************************************************** */

public class socketRequestHandler implements Runnable {
	private Socket socket;

	// The last line read from the connection; EthernetIn reads it from here.
	public String message = "";

	// C O N S T R U C T O R
	public socketRequestHandler(Socket asocket) {
		socket = asocket;
	}

	// R U N
	public void run() {

		try {
			// Decoded with the platform default charset.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;

			// Reads until the client closes the connection.
			while ((line = in.readLine()) != null) {
				// Only the last line is kept; earlier ones are overwritten. message stays "" if
				// nothing arrives.
				message = line;
			}
			socket.close();
		} catch (IOException e) {
			System.out.println("Connection closed " + e);
		}
	}
}
