/*
 * Runs a Bluetooth serial-port server: start launches a thread that opens a btspp notifier and
 * accepts connections in a loop, wrapping each as a BluetoothSPPConnection for the listener; stop
 * clears the listener and interrupts that thread.
 */
package ist.palcom.base.networking;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class BluetoothSPPSocket
{
	private static BluetoothSPPSocket instance;
    private BluetoothSPPListener listener;
    private Thread serverThread;

	private BluetoothSPPSocket()
    {
    }

	public static BluetoothSPPSocket getInstance()
    {
		if (instance == null)
        {
            instance = new BluetoothSPPSocket();
        }
        return instance;
	}

	/**
	 * Each call starts another thread and overwrites serverThread, so stop reaches only the latest
	 * one.
	 */
	public void start(BluetoothSPPListener listener)
    {
		this.listener = listener;
        serverThread = new Thread(new SPPServerThread());
        serverThread.start();
	}

	public void stop()
    {
		this.listener = null;
        serverThread.interrupt();
	}

	private class SPPServerThread implements Runnable
    {
    	@Override
    	public void run()
        {
        	StreamConnectionNotifier notifier = null;
            StreamConnection conn = null;
            try
            {
                String url = "btspp://localhost:00112233445566778899AABBCCDDEEFF;name=PalCom SPP Server";
                notifier = (StreamConnectionNotifier) Connector.open(url);
                // Thread.interrupted clears the flag set by stop and is checked only before each
                // acceptAndOpen.
                while (!Thread.interrupted())
                {
                	conn = notifier.acceptAndOpen();
					// listener may already be null after stop, which throws here; the loop then
					// ends on the interrupt flag.
					try
					{
						listener.onEstablish(new BluetoothSPPConnection(conn));
					}
					catch (Exception e)
					{
						// A failure with one connection closes that connection and keeps the
						// server accepting.
						e.printStackTrace();
						try
						{
							conn.close();
						}
						catch (IOException ce)
						{
							ce.printStackTrace();
						}
					}
                }
            }
            catch (IOException e)
            {
				// Failing to open the notifier or to accept ends this thread; the finally below
				// then closes the notifier if it was opened.
				e.printStackTrace();
            }
            finally
            {
				if (notifier != null)
				{
					try
					{
						notifier.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
            }
		}
	}
}
