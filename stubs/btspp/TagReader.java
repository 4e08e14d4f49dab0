package btspp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Stands in for a Bluetooth RFID reader that speaks the ASCII protocol over the serial port
 * profile: the host sends CR, flags, command, tag type (two hex digits each), CR; the reader answers
 * lines of LF, response code, data, CR LF. To a select (command 14) it answers, after a scan of the
 * given period, a pass line (14) per tag in its field, with the tag's type and id as the reader
 * sends them (id least significant byte first), and then the fail line (94) that ends the list;
 * another command gets the unknown-command line (84). Like LineDevice it runs on BlueCove's
 * emulator; -Dbluecove.deviceAddress gives it the address a program looks for.
 * Arguments: the period in ms, then each tag as type and id in hex, e.g. 01E0040150A1B2C3D4.
 */
public class TagReader implements Runnable {
	private String[] tags;
	private int period;
	private StreamConnectionNotifier notifier;

	public TagReader(String[] tags, int period) throws IOException {
		this.tags = tags;
		this.period = period;
		notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=TagReader");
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
				InputStream in = connection.openInputStream();
				OutputStream out = connection.openOutputStream();
				String command = "";
				for (int b; (b = in.read()) != -1;) {
					if (b != '\r') {
						command += (char) b;
					} else if (command.length() > 0) {
						if (command.length() == 6 && command.substring(2, 4).equals("14")) {
							Thread.sleep(period);
							for (int i = 0; i < tags.length; i++)
								out.write(("\n14" + tags[i] + "\r\n").getBytes());
							out.write("\n94\r\n".getBytes());
						} else {
							out.write("\n84\r\n".getBytes());
						}
						out.flush();
						command = "";
					}
				}
			} catch (Exception e) {
				System.out.println("client gone: " + e);
			}
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws IOException {
		String[] tags = new String[args.length - 1];
		System.arraycopy(args, 1, tags, 0, tags.length);
		TagReader reader = new TagReader(tags, Integer.parseInt(args[0]));
		System.out.println(reader.getURL());
		reader.run();
	}
}
