package ist.palcom.services.echo;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.AbstractSimulatedDeviceGUI;
import ist.palcom.simulated.device.factory.AbstractDeviceFactory;
import ist.palcom.simulated.device.factory.DeviceFactoryException;

import java.io.IOException;

import javax.swing.JLabel;

public class EchoDeviceGUI extends AbstractSimulatedDeviceGUI {

	/**
	 * Constructor of the device simulator: it just creates the main window.
	 *
	 * @param deviceUUID The unique identifier of this device.
	 * @throws IOException 
	 */
	public EchoDeviceGUI( DeviceID deviceUUID ) throws IOException
	{
		super( deviceUUID );
		// The label is added before pack(), so the window is sized to fit it.
		this.getContentPane().add( new JLabel( "This device echoes its input." ) );
		this.pack();
	}
	
	/**
	 * Overrides the simulator base class's factory method; each call returns a new EchoDevice for
	 * the given identifier.
	 */
	@Override
	protected AbstractDevice createDevice( DeviceID myUUID )
	{
		return new EchoDevice( myUUID );
	}

	/**
	 * Opens a window to create and start the device.
	 */
	public static void main( String args[] )
	{
		try
		{
			// A factory failure is only printed, and main then returns.
			AbstractDeviceFactory.createAndStart( EchoDeviceGUI.class );
		}
		catch ( DeviceFactoryException e )
		{
			e.printStackTrace();
		}
	}
}
