/*
 * Talks to an RFID reader over a stream connection opened from a URL, polls it for tags and passes
 * each one to an observer. start opens the connection and its data streams, then launches a Sensor
 * thread. That thread repeatedly sends a select-all-tags command with sendCommand and parses the
 * ASCII reply lines in readTags, using getResponseCode, getTagType and getTagId to pick fields out
 * of each line. The streams and connection are shared between start and the sensor thread, which
 * closes them when its loop ends, while stop only interrupts that thread. Observer callbacks also
 * run on the sensor thread.
 */
package ist.palcom.services.id.rfid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class RFIDReader {

	private static final int LF = 0x0A;
	private static final int CR = 0x0D;
	
	private static final int STX = 0x02;
	
	/**
	 * Flag values for a command; the sensor loop sends FLAG_ALLTAGS.
	 */
	private static final int FLAG_SINGLETAG = 0x00;
	private static final int FLAG_SINGLETAG_CONTINOUSLY = 0x01;
	private static final int FLAG_ALLTAGS = 0x02;	
	private static final int FLAG_ALLTAGS_CONTINOUSLY = 0x03;
	
	/**
	 * Command codes; this class sends only CMD_SELECT_TAG.
	 */
	private static final int CMD_SELECT_TAG = 0x14;
	private static final int CMD_READ_MEM = 0x21;
	private static final int CMD_READ_SYS = 0x22;
	private static final int CMD_READ_TAG = 0x24;
	private static final int CMD_WRITE_MEM = 0x41;
	private static final int CMD_WRITE_SYS = 0x42;
	private static final int CMD_WRITE_TAG = 0x44;
	
	private static final int TAGTYPE_AUTO = 0x00;
	private static final int TAGTYPE_ISO15693 = 0x01;
	private static final int TAGTYPE_ICODE1 = 0x02;
	private static final int TAGTYPE_TAGIT_HF = 0x03;
	private static final int TAGTYPE_ISO14443A = 0x04;
	private static final int TAGTYPE_ISO14443B = 0x05;
	private static final int TAGTYPE_PICOTAG = 0x06;
	private static final int TAGTYPE_RFU = 0x07;
	private static final int TAGTYPE_GEMWAVE = 0x08;
	private static final int TAGTYPE_LTO_CM = 0x09;
	private static final int TAGTYPE_RFUA = 0x0a;
	private static final int TAGTYPE_RFUB = 0x0b;
	private static final int TAGTYPE_RFUC = 0x0c;
	private static final int TAGTYPE_RFUD = 0x0d ;
	private static final int TAGTYPE_RFUE = 0x0e;
	private static final int TAGTYPE_RFUF = 0x0f;
	private static final int TAGTYPE_EPC_CLASS0 = 0x10;
	private static final int TAGTYPE_EPC_CLASS0PLUS = 0x11;
	private static final int TAGTYPE_EPC_CLASS1 = 0x12;
	private static final int TAGTYPE_EPC_CLASS1_GEN2 = 0x13;
	private static final int TAGTYPE_ISO18000_6A = 0x20;
	private static final int TAGTYPE_ISO18000_6B = 0x21;
	private static final int TAGTYPE_IPICO = 0x22;
	private static final int TAGTYPE_EM4222 = 0x23;
	
	
	
	/**
	 * In these response codes a pass code equals its command code, and the matching fail code adds
	 * the high bit (0x14 becomes 0x94, 0x21 becomes 0xa1, 0x41 becomes 0xc1). readTags acts on
	 * SELECT_TAG_PASS alone and stops reading on every other code.
	 */
	private static final int RESPONSECODE_SELECT_TAG_PASS = 0x14;
	private static final int RESPONSECODE_SELECT_TAG_LOOP_ACTIVE = 0x1C;
	private static final int RESPONSECODE_SELECT_TAG_FAIL = 0x94;
	private static final int RESPONSECODE_SELECT_TAG_LOOP_CANCEL = 0x9C;
	
	private static final int RESPONSECODE_READ_MEM_PASS = 0x21;
	private static final int RESPONSECODE_READ_SYS_PASS = 0x22;
	private static final int RESPONSECODE_READ_TAG_PASS = 0x24;
	
	private static final int RESPONSECODE_READ_MEM_FAIL = 0xa1;
	private static final int RESPONSECODE_READ_SYS_FAIL = 0xa2;
	private static final int RESPONSECODE_READ_TAG_FAIL = 0xa4;
	
	private static final int RESPONSECODE_WRITE_MEM_PASS = 0x41;
	private static final int RESPONSECODE_WRITE_SYS_PASS = 0x42;
	private static final int RESPONSECODE_WRITE_TAG_PASS = 0x44; 
	
	private static final int RESPONSECODE_WRITE_MEM_FAIL = 0xc1;
	private static final int RESPONSECODE_WRITE_SYS_FAIL = 0xc2;
	private static final int RESPONSECODE_WRITE_TAG_FAIL = 0xc4;
	
	/**
	 * General errors in the range 0x80 to 0x88. readTags handles them like any other non-pass
	 * code: it stops and returns what it has gathered.
	 */
	private static final int RESPONSECODE_NONASCII_IN_REQUEST = 0x80 ;
	private static final int RESPONSECODE_BAD_CDR = 0x81;
	private static final int RESPONSECODE_FLAGS_DONT_MATCH_COMMAND  = 0x82;
	private static final int RESPONSECODE_FLAGS_DONT_MATCH_TAGTYPE = 0x83;
	private static final int RESPONSECODE_UNKNOWN_COMAND = 0x84;
	private static final int RESPONSECODE_UNKNOWN_TAGTYPE = 0x85;
	private static final int RESPONSECODE_INVALID_STARTING_BLOCK = 0x86;
	private static final int RESPONSECODE_INVALID_NUMBER_OF_BLOCK = 0x87;
	private static final int RESPONSECODE_INVALID_MESSAGE_LENGTH = 0x88;
	
	private String btURL;
	private Thread sensorThread;
	private RFIDObserver observer;
	/**
	 * start sets conn, input and output, and the sensor thread closes them when its loop ends.
	 */
	private StreamConnection conn;
	private DataInputStream input;
	private DataOutputStream output;

	public RFIDReader(String btURL, RFIDObserver observer) {
		this.btURL = btURL;
		this.observer = observer;
	}

	/**
	 * Returns false if the connection cannot be opened, so callers can retry. An IOException while
	 * opening the streams propagates instead. Each successful call starts a new sensor thread.
	 */
	public boolean start() throws IOException {
		
		try {		
			conn = (StreamConnection)Connector.open(btURL);
		}
		catch (Exception e) {
			return false;
		}
		// Create the streams
		input = conn.openDataInputStream();
		output = conn.openDataOutputStream();
		
		sensorThread = new Thread(new Sensor());
		sensorThread.start();
		return true;
	}
	
	/**
	 * Only sets the interrupt flag; the sensor loop exits and closes the streams at its next
	 * check.
	 */
	public void stop() {
		if (sensorThread != null) sensorThread.interrupt();
	}

	/**
	 * Waits up to timeout ms for the first byte, checking every 10 ms, then reads one byte at a
	 * time into a 50-char line buffer until a CR LF pair ends a line. A select-tag pass line adds
	 * a TagObject and resets the buffer. When readmultipletags is false, the first tag returns at
	 * once. Any other code, or the end of the stream, returns the tags gathered so far, or null if
	 * there are none.
	 */
	private Vector readTags(int timeout, boolean readmultipletags) throws Exception {
		Vector resultvector = null;
		long starttime = System.currentTimeMillis();
		
		int sleeptime = 10;
		while(input.available() <= 0) {
			Thread.sleep(sleeptime);
			if (System.currentTimeMillis() - starttime >= timeout) {
				throw new Exception("Reader timed out in "+timeout+" msecs.");
			}
		}
		// b1 holds the current character and b2 the previous one, so a line ends when b2 is CR and
		// b1 is LF.
		char b1=0,b2=0;
		int responsecounter = 0;
		// A line longer than 50 characters throws ArrayIndexOutOfBoundsException. The sensor loop
		// prints it and sends its next command.
		char[] response = new char[50];
		int read;
		// Each response line ends with CR LF
		while((read=input.read()) > -1) {
			b1=(char)read;
			response[responsecounter++] = b1;
			if (b1==LF && b2==CR) {
				int responcecode = getResponseCode(response);
				switch (responcecode) {
				case RESPONSECODE_SELECT_TAG_PASS: {
					if(resultvector == null) {
						resultvector = new Vector();
					}
					TagObject tag = new TagObject(getTagType(response),getTagId(response));
					resultvector.addElement(tag);
					responsecounter = 0;
					response = new char[50];					
					if(readmultipletags == false) {
						return resultvector;
					}
					break;
				}
				case RESPONSECODE_SELECT_TAG_LOOP_ACTIVE: {
					
				}
				case RESPONSECODE_SELECT_TAG_LOOP_CANCEL: {
					
				}
				case RESPONSECODE_SELECT_TAG_FAIL: {
					return resultvector;
				}
				default:
					return resultvector;
				}
			}
			b2=b1;
		}
		return resultvector;
	}

	/**
	 * Parses characters 3 and 4 as a hex tag type: "13" gives 0x13, which is 19. The length check
	 * tests the buffer, not the line that was read.
	 */
	private int getTagType(char[] data) {
		if (data.length >= 7) {
			int code = Integer.parseInt("" + data[3] + data[4],16); 
			return code;
		}
		return -1;
	}
	
	/**
	 * Collects the characters from index 5 up to the CR and reverses them in pairs, so "A1B2C3"
	 * becomes "C3B2A1". With an odd count the first character ends up alone at the end: "ABC"
	 * gives "BCA". Throws if no CR appears before the end of the buffer.
	 */
	private String getTagId(char[] data) throws Exception {
		if (data.length >= 7) {
			String tmp = "";
			int i = 5;
			while(data[i] != CR) {
				tmp += data[i++];
				if (i >= data.length) {
					throw new Exception("Invalid RFID Tag ID - Reached end of data. Tag ID can't be read");
				}
			}
			// Reverse the byte order of the hex id, two characters at a time
			String id = "";
			for (i = tmp.length()-1; i >= 0; i-=2) {
				if (i > 0) {
					id += tmp.charAt(i-1);
				}
				id += tmp.charAt(i);
			}
			return id;
		}
		return null;
	}
	
	/**
	 * Frames the three values as hex digits between two CRs. For example, FLAG_ALLTAGS,
	 * CMD_SELECT_TAG and TAGTYPE_AUTO send CR "021400" CR.
	 */
	private void sendCommand(int flag, int cmd, int tagtype) throws IOException {
		String msg = HexToString(flag) + HexToString(cmd) + HexToString(tagtype);
		output.write(CR);
		output.write(msg.getBytes());
		output.write(CR);
		output.flush();
	}
	
	/**
	 * Pads the result to at least two lowercase hex digits: 5 gives "05" and 0x1C gives "1c".
	 * Values above 0xff give three or more digits.
	 */
	private String HexToString(int i) {
		String s = Integer.toHexString(i);
		if (s.length() == 1)
			return "0" + s;
		else
			return s;
	}
	
	/**
	 * Reads characters 1 and 2 as the hex response code and skips index 0. A non-hex character
	 * throws NumberFormatException, which the sensor loop prints before it goes on.
	 */
	private int getResponseCode(char[] data) {
		if (data.length >= 5) {
			int code = Integer.parseInt("" + data[1] + data[2],16);
			return code;
		}
		return -1;
	}
	
	/**
	 * Polling loop on sensorThread. Each pass reports the tags found within a 5000 ms read window,
	 * and the loop repeats until it is interrupted.
	 */
	private class Sensor implements Runnable {

		public void run() {
	
			
			// Any other exception, timeouts included, is printed and the next command is sent at once;
			// an I/O error on the link ends the loop.
			while(!Thread.currentThread().isInterrupted()) {
				try {
					sendCommand(FLAG_ALLTAGS,CMD_SELECT_TAG, TAGTYPE_AUTO);
					
					Vector res = readTags(5000,true);
					if(res != null) {
						for(int i=0;i<res.size();i++) {
							observer.seenRFID((TagObject)res.elementAt(i));
						}
					}					
				} catch (InterruptedException e) {
					// When Thread.sleep in readTags throws this, it clears the interrupt flag, so
					// the loop has to break here rather than rely on its own condition.
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
			
			// Streams and connection are closed when the loop ends on interrupt or an I/O error.
			try {
				input.close();
				output.close();
				
				conn.close();
				
				input = null;
				output = null;
				
			} catch (IOException e) {
			}
		}
		
	}
}
