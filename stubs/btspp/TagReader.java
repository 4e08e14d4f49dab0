package btspp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * Stands in for a Bluetooth RFID reader that speaks the ASCII protocol over the serial port
 * profile: the host sends CR, flags, command, tag type (two hex digits each), CR; the reader answers
 * lines of LF, response code, data, CR LF. To a select (command 14) it answers, after a scan of the
 * given period, a pass line (14) per tag in its field, with the tag's type and id as the reader
 * sends them (id least significant byte first), and then the fail line (94) that ends the list;
 * another command gets the unknown-command line (84). It runs on BlueCove's emulator as LineDevice
 * does; -Dbluecove.deviceAddress gives it the address a program looks for.
 * Arguments: the period in ms, then each tag as type and id in hex, e.g. 01E0040150A1B2C3D4.
 */
public class TagReader extends LineDevice {

	public TagReader(String[] tags, int period) throws IOException {
		super(tags, period, false);
	}

	protected void serve(StreamConnection connection) throws Exception {
		InputStream in = connection.openInputStream();
		OutputStream out = connection.openOutputStream();
		String command = "";
		for (int b; (b = in.read()) != -1;) {
			if (b != '\r') {
				command += (char) b;
			} else if (command.length() > 0) {
				if (command.length() == 6 && command.substring(2, 4).equals("14")) {
					Thread.sleep(period);
					for (int i = 0; i < lines.length; i++)
						out.write(("\n14" + lines[i] + "\r\n").getBytes());
					out.write("\n94\r\n".getBytes());
				} else {
					out.write("\n84\r\n".getBytes());
				}
				out.flush();
				command = "";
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
