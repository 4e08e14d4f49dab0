package ist.palcom.services.biobelt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class EthernetIn extends Thread {

	private int port;
	String server;

	private ServerSocket server_socket;
	private Socket socket;
	private Vector<String> message;

	InputStream input;
	BufferedReader br;

	String lastValue = "";

	/**
	 * Creates an incoming Internet connection at a port determined when the class is instantiated.
	 * @param aport The port number to be used for the connection.
	 */
	public EthernetIn(int aport) {
		message = new Vector<String>();
		lastValue = "";

		try {
			port = aport;
		} catch (Exception e) {
			port = 3000; //Exception - port 3000
		}

		try {
			server_socket = new ServerSocket(port);
			// A 100 ms timeout makes accept give up quickly, so the constructor does not wait long
			// for a client.
			server_socket.setSoTimeout(100);
			System.out.println("Incomming Server running on port "+server_socket.getLocalPort()); //Only signifies that the server socket runs

		} catch (Exception e) {
		}

		connect(); //Waits briefly for a client to connect

	}

	private void connect(){

		try {
			// If no client connects, or if the server socket could not be created, socket stays
			// null and the reader setup that follows also fails, printing "," then ".".
			socket = server_socket.accept();
			System.out.println("New connection accepted "+socket.getInetAddress()+":"+socket.getPort());
		} catch (Exception e) {
			System.out.print(","); //A "," appears when no connection can be done
		}

		try {
			br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		} catch (Exception e) {
			System.out.print("."); //A "." appears when no reader can be opened on the connection
		}
	}

	/**
	 * Read message sent on port. Messages are queued and the oldest unread one is returned.
	 * @return A String sent on the port. In case no message has been sent, an empty String is returned.
	 */
	public String getTempMessage(){
		
		String incomming = "";
		
		try {
			//Reads all available lines and turns each byte into its decimal value
			while(br.ready()){

				incomming = br.readLine(); //Reads the value

				if(incomming.length()>0){

					byte data[] = incomming.getBytes();
					incomming = "";
					for(int i = 0; i < data.length; i++)
						incomming = incomming+Byte.toString(data[i]);
					message.add(incomming);
				}
			}
		} catch (Exception e) {
			// Any read failure, including a null reader or end of stream, causes a reconnect
			// attempt and returns "" for this call.
			connect();
			return "";
		}
		
		if(message.size()>0){
			incomming = message.remove(0);
			lastValue = incomming;
			return incomming;
		} else 
		{return "";}
		
	}
	
	/**
	 * Read message sent on port. Messages are queued and the oldest unread one is returned.
	 * @return A String sent on the port. In case no message has been sent, an empty String is returned.
	 */
	public String getMessage(){
		String incomming = "";
		try {
			//Reads all available lines and turns each character into its offset from '0'
			while(br.ready()){

				incomming = br.readLine(); //Reads the value

				if(incomming.length()>0){

					byte data[] = incomming.getBytes();
					incomming = "";
					for(int i = 0; i < data.length; i++){
						// Each character becomes its offset from '0', for example "12" becomes
						// "12" but "A" becomes "17".
						int val = data[i] - 48;
						incomming = incomming+val;
					}

					message.add(incomming);
				}
			}
		} catch (Exception e) {
			connect();
			return "";
		}

	
		if(message.size()>0){
		incomming = message.remove(0);
		lastValue = incomming;
		return incomming;
		}
		else {
			return "";
		}

	}
}
