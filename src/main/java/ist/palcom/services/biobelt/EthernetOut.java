package ist.palcom.services.biobelt;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class EthernetOut {

	Socket sendSocket;
	ServerSocket server_socket;
	OutputStream netOut;
	String server;
	int port;


	/**
	 * Creates an outgoing Internet connection to port 1500 at the given server.
	 * @param myServer The name of the server either alphanumeric or numeric.
	 */
	public EthernetOut(String myServer) {
		server = myServer;
		// Port 1500 is the default when only a server name is given.
		port = 1500;
		setupNet();
		// rebootNet calls setupNet again, so every constructor opens the socket twice and keeps
		// the second one.
		rebootNet();
	}

	/**
	 * Creates an outgoing Internet connection to the given port at local host.
	 * @param aport The port number to be used for the connection.
	 */
	public EthernetOut(int aport) {
		server = "localhost"; //The host is the computer it self
		port = aport;
		setupNet();
		rebootNet();
	}


	/**
	 * Creates an outgoing Internet connection to the given port at the given server.
	 * @param myServer The name of the server either alphanumeric or numeric.
	 * @param aport The port number to be used for the connection.
	 */
	public EthernetOut(String myServer, int aport) {
		server = myServer; //Computer to be connected
		port = aport; //Number of the port
		setupNet();
		rebootNet();
	}

	public void setupNet (){
		//sendSocket initialization
		try {
			if (sendSocket != null) sendSocket.close();
		} catch (Exception e) {
		}
		try {
			sendSocket = new Socket(server, port);
			// If the connection fails the error is ignored and sendSocket keeps its previous
			// value, or stays null.
			sendSocket.setSoTimeout(100);
		} catch (Exception e) {
		}
	}

	public void rebootNet (){
		setupNet();
		try {
			netOut = sendSocket.getOutputStream();
		} catch (Exception e) {
		}
	}

	/**
	 * Send a String over the Net, terminated by a newline. After an
	 * unsuccessful delivery the connection is reestablished.
	 * @param textToSend The text to send.
	 */
	public void sendText (String textToSend){
		try {
			// The newline is added so a line-based reader such as EthernetIn can split the
			// messages.
			textToSend = textToSend.concat("\n"); //Terminate the message with a newline
			netOut.write(textToSend.getBytes());
		} catch (Exception e) {
			System.out.println("sendText error:" + e);
			// A failed write causes a reconnect, but the text that failed is not sent again.
			rebootNet();		//since writing failed: reestablish connection
		}
	}

}
