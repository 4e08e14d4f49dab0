/*
 * Wraps one stream connection, opening its input and output streams once and recording the remote
 * device's Bluetooth address; read and write pass straight through starting at buffer index 0.
 */
package ist.palcom.base.networking;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.StreamConnection;

public class BluetoothSPPConnection
{
	private StreamConnection conn;
	private InputStream in;
    private OutputStream out;
    private String btAddress;

	BluetoothSPPConnection(StreamConnection conn) throws IOException
	{
		this.conn = conn;
		in = conn.openInputStream();
		out = conn.openOutputStream();
		btAddress = RemoteDevice.getRemoteDevice(conn).getBluetoothAddress();
	}

	/**
	 * The nested finally blocks still close out and conn when an earlier close throws.
	 */
	public void close() throws IOException
    {
    	try {
    		try {
    			in.close();
    		} finally {
    			out.close();
    		}
    	} finally {
    		conn.close();
    	}
	}

	/**
	 * Returns the count read, or -1 at end of stream, as InputStream.read does.
	 */
	public int read(byte[] buffer, int len) throws IOException
    {
    	return in.read(buffer, 0, len);
	}

	public void write(byte[] buffer, int len) throws IOException
    {
    	out.write(buffer, 0, len);
	}

	public String getBtAddress()
    {
    	return btAddress;
	}
}
