/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API (not served by any package
 * registry): the port reads the file or named pipe that CommPortIdentifier maps it to; the line
 * settings are taken as given.
 */
package javax.comm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SerialPort {

	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	private String file;
	private InputStream in;

	SerialPort(String file) {
		this.file = file;
	}

	public synchronized InputStream getInputStream() throws IOException {
		if (in == null)
			in = new FileInputStream(file);
		return in;
	}

	/**
	 * Settings are ignored here; javax.comm applies them or throws.
	 */
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
	}

	public synchronized void close() {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
	}
}
