/*
 * Opens a TCP client connection to a host and port. Once started as a thread, it polls a single
 * pending-text slot and writes each non-empty text to the socket, followed by a newline. sendText
 * fills the slot, so a second call made before the loop sends overwrites the first text. When a
 * write fails, the connection is closed and reopened, and rebootNet clears the slot, which drops
 * that text.
 */
package ist.palcom.services.saturimeter;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/** ******************************************************************** */
/*
 * EthernetOut.java
 */
/** ******************************************************************** */

public class EthernetOut extends Thread {

	Socket sendSocket;
	ServerSocket server_socket;
	OutputStream netOut;
	String textToSend;
	String server;
	int port;
	
	// C O N S T R U C T O R
	public EthernetOut(String myServer) {
		
		// NETWORK PARAMETERS
		server = myServer;
		// Port used when only a host is given.
		port = 1500;
		rebootNet();
	}

	public EthernetOut(int aport) {
		
		// NETWORK PARAMETERS
		server = "localhost";
		port = aport;
		rebootNet();
	}
	
	public EthernetOut(String myServer, int aport) {
		
		// NETWORK PARAMETERS
		server = myServer;
		port = aport;
		rebootNet();
	}

	public void rebootNet() {
		
		int netup = 1;
		// Clearing the slot here means any text still pending when the connection is rebuilt is
		// discarded.
		textToSend = "";
	    
	    try {
			// A connection failure is swallowed, so netOut keeps its earlier value or stays null;
			// the next write attempt then throws and triggers another reconnect.
			sendSocket = new Socket(server, port);
			sendSocket.setSoTimeout(100);
			netOut = sendSocket.getOutputStream();
		} catch(Exception ioe) {netup = 0;}
	    
	}
	
    // CLOSE NET PORTS   
    public void closePort() {
		try {
			netOut.close();
			sendSocket.close();
		}
		catch (Exception e) {}

    }
    
	// R U N
	public void run() {

		while (true) {
			if (!textToSend.equals("")) {

			    try {
                	// The newline is appended before writing, so each text arrives at the peer as
                	// one line.
                	textToSend = textToSend.concat("\n");
                
                	// Send this data over the network
					netOut.write(textToSend.getBytes());
					textToSend="";
					Thread.sleep(50);
				}
				catch (Exception e) {
					closePort();
                    rebootNet();
                }
                
			}
		}
	}

	public void sendText(String theText) {
		textToSend = theText;
	}
}
