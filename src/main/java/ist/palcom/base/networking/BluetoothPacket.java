/*
 * Packs a receiver host, a sender host and a data payload into one byte array and reads them back.
 * Each host is written as a one-byte length followed by its bytes, then the payload length as
 * decimal text with its own one-byte length, then the payload. Both directions use String.getBytes
 * and new String with the platform default charset.
 */
package ist.palcom.base.networking;

/*
* These objects are to be exchanged between Bluetooth connections.
*
*/
public class BluetoothPacket
{
	byte[] data;
    String receiverHost = "";
    String senderHost = "";

   	public BluetoothPacket (byte[] data, String host)
    {
    	receiverHost = host;
		this.data = data;
    }
    
	/**
	 * Leaves data null, so getDataLength, getLength and toByteRepresentation throw
	 * NullPointerException until setLength or fromByteRepresentation fills it.
	 */
	public BluetoothPacket()
    {
    }
    
	public byte[] getData()
    {
    	return data;
	}
    
	public int getDataLength()
    {
    	return data.length;
	}

    public String getReceiverHost()
    {
    	return receiverHost;
	}
    
	public void setReceiverHost (String address)
    {
    	receiverHost = address;
    }
    
	/**
     * Byte represantation:
     * byte 0 - Length of receiver host
     * bytes 1 -> LR
     * byte LR+1 -> Length of sender host
     * bytes LR+2 -> LR+LS+1
     * byte LR+LS+2 - Length of data (string)
     * bytes LR+LS+3 -> LR+LS+2+LD
     * bytes LR+LS+3+LD -> END - data
     */
    public byte[] toByteRepresentation()
    {
		String sLength = Integer.toString(data.length);
		// Example: receiver "ab", sender "c" and 5 data bytes give sLength "5" and 1+2+1+1+1+1+5 =
		// 12 bytes: 2,'a','b',1,'c',1,'5', then the data from index 7.
		byte[] tmp = new byte[1+receiverHost.getBytes().length+1+senderHost.getBytes().length+1+sLength.getBytes().length+data.length];
	
		// byteValue keeps the low eight bits and the reader sign-extends them, so each host and
		// the length text must encode to at most 127 bytes to read back.
		tmp[0] = new Integer(receiverHost.getBytes().length).byteValue();
		System.arraycopy(receiverHost.getBytes(), 0, tmp, 1, receiverHost.getBytes().length);
		tmp[receiverHost.getBytes().length+1] = new Integer(senderHost.getBytes().length).byteValue();
		System.arraycopy(senderHost.getBytes(), 0, tmp, receiverHost.getBytes().length+1+1, senderHost.getBytes().length);
		tmp[receiverHost.getBytes().length+1+senderHost.getBytes().length+1] = new Integer(sLength.getBytes().length).byteValue();
		System.arraycopy(sLength.getBytes(), 0, tmp, receiverHost.getBytes().length+senderHost.getBytes().length+3, sLength.getBytes().length);
		System.arraycopy(data, 0, tmp, receiverHost.getBytes().length+1+senderHost.getBytes().length+1+sLength.getBytes().length+1, data.length);
    
		return tmp;
    }

    /**
     * Each length byte is checked against the bytes left before copying; bytes after the payload
     * are ignored, and a missing length byte or non-numeric length text throws.
     */
    public void fromByteRepresentation(byte[] byteArray)
    {
		// determine the length of the host address
		byte[] receiverHostArray = new byte[checkedLength(byteArray, 1, new Integer(byteArray[0]).intValue())];
		System.arraycopy(byteArray, 1, receiverHostArray, 0, receiverHostArray.length);
		receiverHost = new String(receiverHostArray);
	
		byte[] senderHostArray = new byte[checkedLength(byteArray, receiverHostArray.length+2, new Integer(byteArray[receiverHostArray.length+1]).intValue())];
		System.arraycopy(byteArray, receiverHostArray.length+2, senderHostArray, 0, senderHostArray.length);
		senderHost = new String(senderHostArray);

		// Determine the length of the data to read
		byte[] dataLengthArray = new byte[checkedLength(byteArray, receiverHostArray.length+1+senderHostArray.length+2, new Integer(byteArray[receiverHostArray.length+1+senderHostArray.length+1]).intValue())];
		System.arraycopy(byteArray, receiverHostArray.length+1+senderHostArray.length+2, dataLengthArray, 0, dataLengthArray.length);

		// read the specified length
		int dataLength = checkedLength(byteArray, receiverHostArray.length+1+senderHostArray.length+1+dataLengthArray.length+1, Integer.parseInt(new String(dataLengthArray)));
		data = new byte[dataLength];
		System.arraycopy(byteArray, receiverHostArray.length+1+senderHostArray.length+1+dataLengthArray.length+1, data, 0, data.length);
    }

    private static int checkedLength(byte[] array, int offset, int length)
    {
		// Comparing against array.length - offset rather than offset + length avoids int overflow;
		// for example 10 bytes, offset 7, length 4 fails because 4 > 3.
		if (length < 0 || offset < 0 || offset > array.length || length > array.length - offset)
		{
			throw new IndexOutOfBoundsException("Invalid length " + length + " at offset " + offset);
		}
		return length;
    }

    public int getLength()
    {
		return data.length;
    }
    
    public void setLength(int length)
    {
		// Replaces data with a zero-filled array; earlier contents are dropped.
		data = new byte[length];
    }

	public String getSenderHost()
	{
		return senderHost;
	}

	public void setSenderHost(String senderHost)
	{
		this.senderHost = senderHost;
	}
}
