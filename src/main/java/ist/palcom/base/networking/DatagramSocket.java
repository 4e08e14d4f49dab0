package ist.palcom.base.networking;

import ist.palcom.base.Channel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.LinkedList;

/*
* A UDP socket that the scheduler can watch: a reader thread takes each datagram off the
* java.net socket as it arrives, dataAvailable tells if one is waiting and receive hands it over.
*
*/
public class DatagramSocket extends Channel
{
    protected java.net.DatagramSocket socket;
    private LinkedList received = new LinkedList();
    /** The largest datagram that receive hands over; the java.net socket's own queue keeps its size. */
    private int receiveBufferSize;

    /**
     * Binds an ephemeral port; it sends to groups on the interface of palcom.localhost when given.
     */
    public DatagramSocket() throws IOException
    {
	this(MulticastSocket.open(0));
    }

    public DatagramSocket(int port) throws IOException
    {
	this(new java.net.DatagramSocket(port));
    }

    protected DatagramSocket(java.net.DatagramSocket socket) throws IOException
    {
	this.socket = socket;
	// Read once from the socket; setReceiveBufferSize changes only this copy.
	receiveBufferSize = socket.getReceiveBufferSize();
	// Lets send reach broadcast addresses.
	socket.setBroadcast(true);
	Thread reader = new Thread("DatagramSocket " + socket.getLocalPort())
	{
	    public void run()
	    {
		read();
	    }
	};
	// A daemon reader does not keep the JVM alive after the device stops.
	reader.setDaemon(true);
	reader.start();
    }

    private void read()
    {
	// Larger than any UDP payload, so no datagram is cut here.
	byte[] buffer = new byte[65536];
	java.net.DatagramPacket packet = new java.net.DatagramPacket(buffer, buffer.length);
	try
	{
	    while (true)
	    {
		// receive shrinks the packet length to the last datagram; it is reset so the next one can
		// fill the whole buffer.
		packet.setLength(buffer.length);
		socket.receive(packet);
		// Copied because the buffer is reused for the next datagram.
		byte[] data = new byte[packet.getLength()];
		java.lang.System.arraycopy(buffer, 0, data, 0, data.length);
		synchronized (received)
		{
		    received.addLast(new DatagramPacket(data, packet.getAddress().getHostAddress(), packet.getPort()));
		    // Wakes a receive that is waiting on the queue.
		    received.notifyAll();
		}
	    }
	}
	catch (IOException e)
	{
	    // The socket was closed.
	}
    }

    public boolean dataAvailable()
    {
	synchronized (received)
	{
	    return !received.isEmpty();
	}
    }

    /**
     * Returns the next datagram, waiting for one if none has come; its data holds at most maxSize
     * bytes.
     */
    public DatagramPacket receive(int maxSize) throws IOException
    {
	DatagramPacket packet;
	synchronized (received)
	{
	    while (received.isEmpty())
	    {
		// With nothing queued a closed socket raises; datagrams already queued are still handed
		// out after close.
		if (socket.isClosed()) throw new SocketException("Socket is closed");
		try
		{
		    // Waits at most 100 ms at a time, since close does not notify and a closed socket must
		    // still be noticed.
		    received.wait(100);
		}
		catch (InterruptedException e)
		{
		    throw new IOException(e.toString());
		}
	    }
	    packet = (DatagramPacket) received.removeFirst();
	}
	// Longer datagrams are cut and the rest is lost: 1500 bytes with maxSize 1024 give the first
	// 1024.
	if (packet.data.length > maxSize)
	{
	    byte[] data = new byte[maxSize];
	    java.lang.System.arraycopy(packet.data, 0, data, 0, maxSize);
	    packet = new DatagramPacket(data, packet.address, packet.port);
	}
	return packet;
    }

    public void send(DatagramPacket packet) throws IOException
    {
	// The host name is resolved again on every send.
	socket.send(new java.net.DatagramPacket(packet.getData(), packet.getLength(),
		InetAddress.getByName(packet.getAddress()), packet.getPort()));
    }

    public void close()
    {
	socket.close();
    }

    /**
     * The local port.
     */
    public int getPort()
    {
	return socket.getLocalPort();
    }

    /**
     * The address of this host: the setting palcom.localhost when given, else java.net's own.
     */
    public static String getLocalAddress()
    {
	String local = java.lang.System.getProperty("palcom.localhost");
	if (local != null) return local;
	try
	{
	    return InetAddress.getLocalHost().getHostAddress();
	}
	catch (IOException e)
	{
	    // Used when the local host name cannot be resolved.
	    return "127.0.0.1";
	}
    }

    /**
     * The interface of palcom.localhost, or null when it is not set.
     */
    static NetworkInterface getLocalInterface() throws IOException
    {
	String local = java.lang.System.getProperty("palcom.localhost");
	// Null also when no interface has that address.
	return local == null ? null : NetworkInterface.getByInetAddress(InetAddress.getByName(local));
    }

    public int getReceiveBufferSize() throws IOException
    {
	return receiveBufferSize;
    }

    public int getSendBufferSize() throws IOException
    {
	return socket.getSendBufferSize();
    }

    public void setReceiveBufferSize(int size) throws IOException
    {
	// Only the stored value changes; the java.net socket's own setting stays as it was.
	receiveBufferSize = size;
    }

    public void setSendBufferSize(int size) throws IOException
    {
	socket.setSendBufferSize(size);
    }
}
