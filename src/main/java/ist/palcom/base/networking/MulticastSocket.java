package ist.palcom.base.networking;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;

/*
* A UDP socket on a port that several sockets may share, which can join multicast groups. When
* palcom.localhost is set it sends and joins on that address's interface.
*
*/
public class MulticastSocket extends DatagramSocket
{
    public MulticastSocket(int port) throws IOException
    {
	// open is static so the socket is fully set up before the superclass starts its reader thread.
	super(open(port));
    }

    static java.net.MulticastSocket open(int port) throws IOException
    {
	// java.net.MulticastSocket allows address reuse before binding, which lets several sockets
	// share the port.
	java.net.MulticastSocket socket = new java.net.MulticastSocket(port);
	NetworkInterface local = getLocalInterface();
	if (local != null) socket.setNetworkInterface(local);
	return socket;
    }

    public void joinGroup(String address) throws IOException
    {
	// Holds for this class, whose socket always comes from open.
	java.net.MulticastSocket multicast = (java.net.MulticastSocket) socket;
	// The port is ignored when joining; a null interface means the system default.
	multicast.joinGroup(new InetSocketAddress(InetAddress.getByName(address), 0), getLocalInterface());
    }

    public void leaveGroup(String address) throws IOException
    {
	java.net.MulticastSocket multicast = (java.net.MulticastSocket) socket;
	multicast.leaveGroup(new InetSocketAddress(InetAddress.getByName(address), 0), getLocalInterface());
    }
}
