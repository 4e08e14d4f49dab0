package btspp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Stands in for a Bluetooth device that sends text lines over the serial port profile: a GPS
 * receiver sending NMEA sentences, or a compass sending "$heading,pitch,roll". It runs on BlueCove's
 * emulator (-Dbluecove.stack=emulator, with com.intel.bluetooth.emu.EmuServer running), prints the
 * btspp URL to connect to, and sends the lines of a file to each client in turn, one every period
 * and over again, until the client goes.
 * Arguments: the file, the period in ms, and "cr" to end each line with CR alone, as the compass
 * does, instead of CR LF.
 */
public class LineDevice implements Runnable {
	protected String[] lines;
	protected int period;
	private String end;
	private StreamConnectionNotifier notifier;

	public LineDevice(String[] lines, int period, boolean crOnly) throws IOException {
		this.lines = lines;
		this.period = period;
		end = crOnly ? "\r" : "\r\n";
		notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=LineDevice");
	}

	public String getURL() throws IOException {
		return LocalDevice.getLocalDevice().getRecord(notifier).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
	}

	public void run() {
		while (true) {
			StreamConnection connection;
			try {
				connection = notifier.acceptAndOpen();
			} catch (IOException e) {
				return;
			}
			try {
				System.out.println("client connected");
				serve(connection);
			} catch (Exception e) {
				System.out.println("client gone: " + e);
			}
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
	}

	/** Talks to one client until it goes. */
	protected void serve(StreamConnection connection) throws Exception {
		OutputStream out = connection.openOutputStream();
		for (int i = 0; ; i = (i + 1) % lines.length) {
			out.write((lines[i] + end).getBytes());
			out.flush();
			Thread.sleep(period);
		}
	}

	public static void main(String[] args) throws IOException {
		ArrayList lines = new ArrayList();
		BufferedReader in = new BufferedReader(new FileReader(args[0]));
		for (String line; (line = in.readLine()) != null; )
			lines.add(line);
		in.close();
		LineDevice device = new LineDevice((String[]) lines.toArray(new String[0]), Integer.parseInt(args[1]),
				args.length > 2 && args[2].equals("cr"));
		System.out.println(device.getURL());
		device.run();
	}
}
