package ist.palcom.services.location.gps;

import ist.palcom.palcomthreads.PalcomPriorityThread;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * NMEA source that reads the sentences of a Bluetooth GPS receiver over the serial port profile
 * (a btspp URL). doStart connects, retrying every four seconds until it succeeds; each periodic
 * event then hands every complete line read so far to the GpsService.
 */
public class BTGps extends PalcomPriorityThread implements Gps {

	/**
	 * Milliseconds between connection attempts.
	 */
	private static final int RETRY = 4000;

	private GpsService callback;
	private String btUrl;
	private StreamConnection connection;
	private InputStream in;
	private StringBuffer line = new StringBuffer();

	public BTGps(String btUrl) {
		this.btUrl = btUrl;
	}

	public void setCallback(GpsService callback) {
		this.callback = callback;
	}

	public void run() {
		while (true) {
			// Each periodic event, every 100 ms from doStart, drains only the bytes already
			// available, so the thread does not block on the stream.
			waitEvent();
			try {
				if (in == null)
					connect();
				while (in.available() > 0) {
					int c = in.read();
					// A sentence ends at '\n'; trim removes the '\r' of CRLF, and blank lines are
					// skipped. Each byte is taken as one char.
					if (c == '\n') {
						String sentence = line.toString().trim();
						line.setLength(0);
						if (sentence.length() > 0)
							callback.localnmea0183sentence(sentence);
					} else {
						line.append((char) c);
					}
				}
			} catch (IOException e) {
				// the receiver went away: connect again on the next event
				System.out.println("GPS connection lost: " + e.getMessage());
				// Setting in to null makes the next event reconnect; any partial line is
				// discarded.
				disconnect();
			}
		}
	}

	private void connect() {
		// Retries with no limit, sleeping RETRY ms between attempts.
		while (in == null) {
			try {
				connection = (StreamConnection) Connector.open(btUrl);
				in = connection.openInputStream();
			} catch (IOException e) {
				System.out.println("Could not connect to " + btUrl + ": " + e.getMessage());
				disconnect();
				ist.palcom.base.System.instance().sleep(RETRY);
			}
		}
	}

	private void disconnect() {
		try {
			if (in != null)
				in.close();
			if (connection != null)
				connection.close();
		} catch (IOException e) {
		}
		in = null;
		connection = null;
		line.setLength(0);
	}

	public void doStart() {
		connect();
		// Periodic events start only after connect has returned, which happens only once a
		// connection is open.
		enablePeriodicEvents(100);
	}

	public void doStop() {
		disablePeriodicEvents();
		disconnect();
	}

	public PalcomPriorityThread getThread() {
		return this;
	}
}
