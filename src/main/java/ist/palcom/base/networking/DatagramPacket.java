package ist.palcom.base.networking;

/*
* A datagram with the host and port it goes to, or the host and port it came from.
*
*/
public class DatagramPacket
{
    byte[] data;
    String address;
    int port;

    public DatagramPacket(byte[] data, String host, int port)
    {
	this.data = data;
	// The host stays a string; it is resolved only when sent.
	this.address = host;
	this.port = port;
    }

    public byte[] getData()
    {
	return data;
    }

    public int getLength()
    {
	// The whole array is the datagram; there is no offset or separate length.
	return data.length;
    }

    /**
     * The host as a plain address string, such as "127.0.0.1".
     */
    public String getAddress()
    {
	return address;
    }

    public int getPort()
    {
	return port;
    }
}
