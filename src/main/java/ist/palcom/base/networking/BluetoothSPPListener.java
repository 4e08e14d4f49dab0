/*
 * Callback handed each connection the SPP server accepts, called on the server's own thread.
 */
package ist.palcom.base.networking;

public interface BluetoothSPPListener
{
	public void onEstablish(BluetoothSPPConnection connection);
}
