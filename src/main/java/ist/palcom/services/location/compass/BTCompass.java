package ist.palcom.services.location.compass;

import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Receives the information from a bluetooth device, and writes it to an 
 * internal representation in the hgraph. Every compass updates its own
 * subgraph, so no updates to a common subgraph are needed.
 *
 */
public class BTCompass implements Compass {
	private HgraphNode _node;
	// The bluetooth status
	public static final String STATUS_BT_NOT_CONNECTED			= "bt not connected";
	public static final String STATUS_BT_CONNECTING				= "bt connecting...";
	public static final String STATUS_BT_RETRY					= "retrying connect";
	public static final String STATUS_BT_CONNECTED				= "connected";
	
	// The service statusses
	public static final String STATUS_SERVICE_SENDING			= "sending";
	public static final String STATUS_SERVICE_NOT_SENDING		= "not sending";
	
	// Data names
	public static final String BT_THREAD	= "bluetooth thread";
	public static final String PALCOM_THREAD = "palcom sendthread";
	public static final String BT_URL = "bluetooth URL";
	public static final String FREQUENCY = "frequency";
	public static final String RETRY = "retry";
	public static final String BTSTATUS = "bt status";
	public static final String SERVICESTATUS = "service status";
	public static final String COMPASSSTRING = "compass string";

	
	// to communicate between the two threads
	private String output;
	private Object syncOutput;

	
	/**
	 * The URL, frequency in scheduler units and retry sleep (4000) are stored as node values so
	 * remote callers can read or change them. The constructor ends by calling doStart, so building
	 * a BTCompass blocks until Bluetooth connects.
	 */
	public BTCompass(PalcomScheduler scheduler, String bt_url) {
		syncOutput = new Object();
		_node = new HgraphNode("Bluetooth Compass");
		
		// Add the nodes initial values
		getValueFunc().addValue(new Value(BT_URL, bt_url), null);
		getValueFunc().addValue(new Value(FREQUENCY, new Integer(500)), null);		// This is the update frequency of the compass readings.
		getValueFunc().addValue(new Value(RETRY, new Integer(4000)), null);			// This is the retry in case of failure.
		getValueFunc().addValue(new Value(BTSTATUS, STATUS_BT_NOT_CONNECTED), null);
		getValueFunc().addValue(new Value(SERVICESTATUS, STATUS_SERVICE_NOT_SENDING), null);
		getValueFunc().addValue(new Value(COMPASSSTRING, ""), null);
		
		// Add the handler that handles requests to the Compass
		getFuncFunc().addHandler(new CompassHandler(this), null);
		
		// Create the threads.
		BluetoothReceiveThread receiveThread = new BluetoothReceiveThread();
		// Each thread is kept as a node value so doStart and doStop can find it again through the
		// hgraph.
		scheduler.scheduleThread(receiveThread);
		getValueFunc().addValue(new Value(BT_THREAD, receiveThread), null);
		
		PalcomSendThread sendThread = new PalcomSendThread();
		scheduler.scheduleThread(sendThread);
		getValueFunc().addValue(new Value(PALCOM_THREAD, sendThread), null);
		
		doStart();
	}

	// ************
	// Bluetooth connection
	// ************
	
	/**
	 * The Start method. Should enable readings and start doing the
	 * readings.
	 */
	public void doStart() {
		((BluetoothReceiveThread)getValueFunc().getValue(BT_THREAD).getValue()).doStart();
		((PalcomSendThread)getValueFunc().getValue(PALCOM_THREAD).getValue()).doStart();
	}
	
	/**
	 * The stop method. Should stop the bluetooth reading (and connection).
	 */
	public void doStop() {
		((BluetoothReceiveThread)getValueFunc().getValue(BT_THREAD).getValue()).doStop();
		((PalcomSendThread)getValueFunc().getValue(PALCOM_THREAD).getValue()).doStop();
	}
	
	/**
	 * The BluetoothThread is the thread receiving data from the
	 * connected bluetooth compass.
	 *
	 */
	private class BluetoothReceiveThread extends PalcomPriorityThread {
		/**
		 * The receive thread owns the connection. It reads lines and hands the newest one to the
		 * send thread through output and syncOutput.
		 */
		private InputStream is;
		private InputStreamReader reader;
		private StreamConnection connection;
		
		
		/**
		 * Connect to the bluetooth device, retrying until it succeeds.
		 */
		private synchronized void connect() {
			// Loops until Connector.open succeeds, sleeping RETRY between attempts. It never gives
			// up, so the caller blocks while the device is unreachable.
			while(!isConnected()) {
				try {
					getValueFunc().setValue(BTSTATUS, STATUS_BT_CONNECTING, getPath());
					connection = (StreamConnection)Connector.open((String)getValueFunc().getValue(BT_URL).getValue());
					getValueFunc().setValue(BTSTATUS, STATUS_BT_CONNECTED, getPath());
					break;
				} catch (IOException e1) {
					getValueFunc().setValue(BTSTATUS, STATUS_BT_RETRY, getPath());
					ist.palcom.base.System.instance().sleep(((Integer)getValueFunc().getValue(RETRY).getValue()).intValue());
				}
			}
			if(connection instanceof StreamConnection) {			
				try {
					is = connection.openInputStream();					
				} catch (IOException e) {
					e.printStackTrace();
					getValueFunc().setValue(BTSTATUS, STATUS_BT_NOT_CONNECTED, getPath());
					try {
						connection.close();
					} catch (IOException ce) {}
					connection = null;
					return;
				}
			}
			// Reached only when openInputStream succeeded.
			reader = new InputStreamReader(is);
		}
		
		/**
		 * Disconnect from the bluetooth device.
		 */
		private synchronized void disconnect() {
			try {
				if(reader!=null)
					reader.close();
				if(connection!=null)
					connection.close();
			} catch (IOException e) {}
			
			// Clearing reader and connection makes isConnected false, so the next doStart
			// reconnects.
			getValueFunc().setValue(BTSTATUS, STATUS_BT_NOT_CONNECTED, getPath());
			reader = null;
			connection = null;
		}
		
		/**
		 * Verify if the connection has been established
		 */
		public synchronized boolean isConnected() {
			// Both must be set, because run() reads through reader.
			return connection!=null && reader!=null;
		}

		
		public void run() {
			while(true) {
				waitEvent();
				InputStreamReader in = null;
				try {
					if(!isConnected()) {
						// Reconnects lazily on the next tick after a disconnect.
						doStart();
					}					
					synchronized(this) {
						in = reader;
					}
					if(in == null)
						continue;
					String temp = new String("");
					int input = 0;
					// Read one line, terminated by a carriage return
					while((input=in.read()) != '\r') {
						if(input == -1)
							throw new IOException("end of stream");
						temp = temp + (char)input;
					}
					// Only the newest line is kept. Lines the send thread has not picked up are
					// overwritten. For "$123,4,5" the stored value is "123,4,5".
					synchronized(syncOutput) {
						// The first character of the line is skipped
						output = temp.substring(1, temp.length());
					}
				} catch (IOException ioe) {
					getValueFunc().setValue(BTSTATUS, STATUS_BT_NOT_CONNECTED, getPath());
					ioe.printStackTrace();
					// After a read error the failed reader is dropped and this thread keeps
					// waiting, so a later tick or doStart reconnects.
					synchronized(this) {
						if(reader == in)
							disconnect();
					}
				}
			}
		}

		/**
		 * Enable the periodic events to read from the bluetooth connection
		 */
		public void doStart() {
			// Here we open the connection.
			if(!isConnected())
				connect();
			
			// Polls the reader every 50 units, independent of the publish frequency.
			enablePeriodicEvents(50);
		}

		/**
		 * Disable the periodic events (stop reading from the bluetooth connection)
		 */
		public void doStop() {
			disconnect();
			disablePeriodicEvents();
		}
		
		public PalcomPriorityThread getThread() {
			return this;
		}
	}
	
	/**
	 * A short thread is used to publish the readings received by the
	 * bluetooth thread.
	 */
	private class PalcomSendThread extends PalcomPriorityThread {
		public void run() {
			while(true) {
				waitEvent();
				String tmp;
				synchronized(syncOutput) {
					tmp = output;
					// Clearing output means a reading is published at most once, and ticks with no
					// new line publish nothing.
					output = null;
				} 
				if(tmp!=null)
					getValueFunc().setValue(COMPASSSTRING, tmp, getPath());
			}
		}
		
		/**
		 * Disable the Compass
		 */
		public void doStop() {
			disablePeriodicEvents();
			getValueFunc().setValue(SERVICESTATUS, STATUS_SERVICE_NOT_SENDING, getPath());
		}
		
		/**
		 * Enable the Compass
		 */
		public void doStart() {
			enablePeriodicEvents(((Integer)getValueFunc().getValue(FREQUENCY).getValue()).intValue());
			getValueFunc().setValue(SERVICESTATUS, STATUS_SERVICE_SENDING, getPath());

		}
	}
	
	public String getNodeName() {
		return _node.getNodeName();
	}
	public int setNodeName(String name, Path callerPath) {
		return _node.setNodeName(name, callerPath);
	}
	public Path getPath() {
		return _node.getPath();
	}
	public void updatePath() {
		_node.updatePath();
	}
	public boolean hasChildNamed(String name) {
		return _node.hasChildNamed(name);
	}
	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}
	public int removeNodeChild(String name, Path callerPath) {
		return _node.removeNodeChild(name, callerPath);
	}
	public String toXML() {
		return _node.toXML();
	}

	public String toXMLFull() {
		return _node.toXMLFull();
	}
	public String toXMLRecursively() {
		return _node.toXMLRecursively();
	}
	public String toXMLFullRecursively() {
		return _node.toXMLFullRecursively();
	}
	public int setNodeParent(IHgraphNode newParent, Path callerPath) {
		return _node.setNodeParent(newParent, callerPath);
	}
	public int addNodeChild(IHgraphNode node, Path callerPath) {
		return _node.addNodeChild(node, callerPath);
	}
	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}
	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}
	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}
	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}
	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}
}
