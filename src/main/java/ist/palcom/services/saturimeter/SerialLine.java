/*
 * Opens the serial port named COM2 at 9600 baud with 8 data bits, 1 stop bit and no parity, and
 * parses its text output one line at a time. readCommand reads a line and updates whichever of the
 * timestamp, SPO2 and BPM fields it finds; the getters return the stored values. A field not found
 * in a line keeps its earlier contents, so callers see the most recent reading for each field.
 */
package ist.palcom.services.saturimeter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/** *********************************************************************** */
/*
 * SerialLine.java
 */
/** *********************************************************************** */

public class SerialLine {

	// OUR VARIABLES
    static CommPortIdentifier portId;
	/**
	 * Static, so the chosen port is shared by every instance; if no COM2 is listed, it keeps the
	 * value set by an earlier instance, or null.
	 */
	static CommPortIdentifier myportId;
    static Enumeration portList;

	InputStream inputStream;
	SerialPort serialPort;	
	BufferedReader bufferedReader;
	
    private String toSend="";
	private String spo2="";	
	private String bpm="";	
	private String timestamp="";
	
    
	public SerialLine () {
    
        // First, find the serial port named COM2.
        portList = CommPortIdentifier.getPortIdentifiers();
        
		while (portList.hasMoreElements()) {
            
			portId = (CommPortIdentifier) portList.nextElement();
			
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				
				if (portId.getName().equals("COM2")) {
                	// If found, remember the port.
					myportId = portId;
				}
			}
		}
		
		portId = myportId;
	try {
			
    	// Waits up to 2000 ms for the port; if it is in use serialPort stays null, the stream
    	// setup below fails and the port settings are skipped.
    	serialPort = (SerialPort)
          	portId.open("SATURIMETERSERIALDRIVER", 2000);
     	} catch (PortInUseException e) {}

		bufferedReader = null;
		
	try {
			
			// Wrapping the port stream in a BufferedReader lets readCommand read whole lines.
			bufferedReader =  new BufferedReader(new InputStreamReader(serialPort.getInputStream()));

	} 	catch (Exception e) {		
            System.err.println("Can't open Serial input stream: write-only");	
			bufferedReader = null;
    }

	try {
		
			if (serialPort != null) serialPort.setSerialPortParams(9600,
				SerialPort.DATABITS_8,
				SerialPort.STOPBITS_1,
				SerialPort.PARITY_NONE);


			} catch (UnsupportedCommOperationException e) {}

		System.out.println("Have now added SERIAL PORT support successfully!");
	}
    
    
    
    // CLOSE PORT   
    public void closePort() {
		try {
			bufferedReader.close();
			if (inputStream != null) inputStream.close();
			serialPort.close();
			} catch (Exception e) {System.out.println("ERROR-CLOSING: "+e);} 
	}
    
    // READ COMMAND   
    public boolean readCommand() {
    
    	// READ ONE WHOLE LINE
		toSend="";
		
		try {
    		// readLine returns null at end of stream; the length call below then throws, which is
    		// caught and reported as false.
    		toSend=bufferedReader.readLine();
		}
		catch (java.io.IOException ioe) {return false;}

		// Fields are cut at fixed offsets: the first 17 characters form the timestamp, and the
		// three characters after each marker form its value. For a line containing SPO2=098
		// BPM=072 followed by more text, spo2 becomes 098 and bpm 072. A marker is used only if
		// more than 10 characters follow its start, so a marker near the end of the line is
		// ignored.
		try {
		
            // retrieve timestamp
            if (toSend.length()>17) timestamp= toSend.substring(0,17);
            
            // retrieve SPO2
			if ((toSend.indexOf("SPO2=")!=-1)&&(toSend.length()>toSend.indexOf("SPO2=")+10)) {
				spo2=toSend.substring(toSend.indexOf("SPO2=")+5, 
					toSend.indexOf("SPO2=")+8);
			}

            // retrieve BPM
			if ((toSend.indexOf("BPM=")!=-1)&&(toSend.length()>toSend.indexOf("BPM=")+10)) {
				bpm=toSend.substring(toSend.indexOf("BPM=")+4, 
					toSend.indexOf("BPM=")+7);
			}

			return true;
		}
		catch (Exception e) {System.out.println("String out of range error");
			return false;}
    }
    
    // get TIMESTAMP  
    public String getTimestamp() {return timestamp;}
    
    // get SPO2 
    public String getSPO2() {return spo2;} 
    
    // get BPM
    public String getHeartrate() {return bpm;} 
    
}
