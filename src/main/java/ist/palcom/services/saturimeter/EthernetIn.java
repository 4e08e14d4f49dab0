/*
 * Runs a TCP listener thread that accepts connections on the configured port and hands each
 * accepted socket to a new socketRequestHandler running on its own thread. Only the handler for
 * the most recent connection is kept, and getMessage reads that handler's message field.
 */
package ist.palcom.services.saturimeter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** *********************************************************************** */
/*
 * EthernetIn.java
 */
/** *********************************************************************** */

public class EthernetIn extends Thread {
	private int port;
	private ServerSocket server_socket;
	private String message = "";
    private socketRequestHandler request;
    

	// C O N S T R U C T O R
	public EthernetIn(int aport) {

		try {
			port = aport;
		} catch (Exception e) {
			port = 3000;
		}
	}

	// R U N
	public void run() {

		try {

			server_socket = new ServerSocket(port);
            // Accept waits at most 100 ms, so the loop wakes regularly; the timeout exception is
            // caught inside the loop and accept is simply tried again.
            server_socket.setSoTimeout(100);
            System.out.println("Incomming Server running on port "+ server_socket.getLocalPort());

			while (true) {

				try {
					Socket socket = server_socket.accept();
					System.out.println("New connection accepted " +
					socket.getInetAddress() +":"+ socket.getPort());
					// Each new connection replaces the stored handler, so getMessage only sees the
					// latest one.
					request = new socketRequestHandler(socket);
					Thread thread = new Thread(request);
					thread.start();
					Thread.sleep(100);
				}
				catch (Exception e){}
			}
		} catch (IOException e) {
	        // If the server socket cannot be opened, for example because the port is already
	        // bound, the thread ends.
	        return;
        }
	}

	// SET MESSAGE
	public void setMessage(String message) {
		this.message = message;
	}

	// GET MESSAGE
	public String getMessage() {

		String mess = "";

		try {
			// Before the first connection, request is null; the exception this raises is caught
			// and an empty string is returned.
			mess = request.message;

			return mess;
		}
		catch (Exception e) {return "";}
	}
}
