package ist.palcom.base.networking;

import ist.palcom.base.Channel;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
* Presentation of a PalCom Discovery using bluetooth
*/
public class BluetoothDiscovery extends Channel
{
	/*
	* The Vector containing the found services
	*/
	private Vector services = new Vector();
	
	/*
	* The Vector containing the found devices.
	*/
	private Vector devices = new Vector();
	
	/**
	* The bluetooth agent for searching devices and services.
	*/
	DiscoveryAgent discoveryAgent;

	/**
	 * The listener that receives discovery callbacks, despite its name.
	 */
	BluetoothDiscoveryThread discoveryThread;
	
	/*
	* This property is true if the search of devices or services has ended
	*/
	private boolean discoveryFinished = false;

	/*
	* The set of UUIDs to use in devices discoveries.
	*/
	UUID[] uuidSet;

	/**
	 * Back-off delay returned by timeToNextDiscovery; 0 means not started.
	 */
	private int timeToWait = 0;
    
	/*
	* The UUID of the PalCom services.
	*/
	public static UUID PALCOM_SERVICE_ID = new UUID("88888888888888888888888888888810",false);

	/**
	 * This list can contain a <b>predefined</b> set of devices to include in the search.
	 */

	private static final boolean ONLY_PREDEFINED_DEVICES = false;
	
	private static List<String> predefinedDevices
        = new LinkedList<String>();

	static
	{
		predefinedDevices.add("00092d14020f");
		predefinedDevices.add("000d93123f1f");
		predefinedDevices.add("00112465960d");
		predefinedDevices.add("000c76d32c0c");
		predefinedDevices.add("000c76d3770a");
		predefinedDevices.add("000e9b4c1fd8");
		predefinedDevices.add("000c764837af");
		predefinedDevices.add("000c7648a24d");
		predefinedDevices.add("0010c6dbcea3");
		predefinedDevices.add("000ea1309b6b");
		predefinedDevices.add("000ea1309b79");
		predefinedDevices.add("0020e04ca247");
	}

	/**
	 * One-shot: returns true once per finished inquiry or service search, then clears the flag.
	 */
	@Override
	public boolean dataAvailable()
	{
		if (discoveryFinished)
		{
	    	discoveryFinished = false;
	    	return true;
		}
		return false;
	}
   
	public int getNumberOfServices()
	{
		return services.size();
	}

	public int getNumberOfDevices()
	{
		return devices.size();
	}

	/**
	 * Removes and returns the oldest found service URL; throws if none are queued.
	 */
	public String getServiceAddress()
	{
		return (String)services.remove(0);
	}

	/**
	 * Starts at a random 2 to 5 and doubles each call, e.g. 3, 6, 12, 24; the int overflows after
	 * enough calls.
	 */
	public long timeToNextDiscovery()
	{
		timeToWait *= 2;
		if (timeToWait == 0)
		{
	    	timeToWait += 2+(new Random()).nextInt(4);
		}
		return timeToWait;	
	}
    
	public BluetoothDiscovery() throws BluetoothStateException
	{
		// Searches ask for both the 0x1101 UUID and the PalCom service UUID.
		uuidSet = new UUID[2];
		uuidSet[0] = new UUID(0x1101);
		uuidSet[1] = PALCOM_SERVICE_ID;

		discoveryThread = new BluetoothDiscoveryThread();

		discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
	}

	/**
	 * Starts an inquiry for nearby devices.
	 */
	public synchronized void searchDevices() throws BluetoothStateException
	{
		discoveryAgent.startInquiry(DiscoveryAgent.GIAC, discoveryThread);
	}
    
	/**
	 * Searches services on the oldest queued device and removes it from the queue; does nothing
	 * when none are queued.
	 */
	public synchronized void searchServices() throws BluetoothStateException
	{
		RemoteDevice device = null;
		if (devices.size() > 0)
		{
			device = (RemoteDevice) devices.remove(0);
	 		discoveryAgent.searchServices(null, uuidSet, device, discoveryThread);
		}
	}

	private class BluetoothDiscoveryThread implements DiscoveryListener
	{
		public void deviceDiscovered(RemoteDevice btDevice, DeviceClass btDeviceClass)
		{
	    	// Skips devices already queued, so repeated inquiries don't add duplicates.
	    	if (!devices.contains(btDevice))
        	{
				devices.addElement(btDevice);
        	}
    	}

		public void servicesDiscovered(int transID, ServiceRecord[] serviceRecord)
		{
	    	// Keeps only the first record's connection URL, with no authentication or encryption
	    	// requested.
	    	services.addElement(serviceRecord[0].getConnectionURL(0, false));
		}

		public void serviceSearchCompleted(int transID, int respCode)
		{
            // The response code is ignored; errors also count as finished.
            discoveryFinished = true;
		}

		public void inquiryCompleted(int discoveryResult)
		{
			switch(discoveryResult)
			{
				case INQUIRY_COMPLETED:
					break;
				case INQUIRY_ERROR:
					break;
				case INQUIRY_TERMINATED:
					break;

				default:
					break;
			}
			
			// Every inquiry result, including error and termination, signals completion.
			discoveryFinished = true;
		}
    }
}
