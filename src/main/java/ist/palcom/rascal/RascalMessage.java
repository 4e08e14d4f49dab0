package ist.palcom.rascal;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;

import java.io.UnsupportedEncodingException;

/**
 * A message between a local device and RASCAL, with the URN of the remote device it is for.
 * On the wire: two bytes with the length of the URN text, the URN text (UTF-8), then the message.
 * A URN with an empty device part is written as none, which stands for RASCAL itself.
 */
public class RascalMessage {

	private URN urn;
	private Message message;

	public RascalMessage(URN urn, Message message) {
		this.urn = urn;
		this.message = message;
	}

	public URN getURN() {
		return urn;
	}

	public Message getMessage() {
		return message;
	}

	public int getTotalLength() {
		return 2 + urnBytes().length + message.getTotalLength();
	}

	public void write(byte[] buf, int off) {
		byte[] u = urnBytes();
		// The length is written big-endian in two bytes, so the URN text can be 0 to 65535 bytes.
		buf[off] = (byte) (u.length >> 8);
		buf[off + 1] = (byte) u.length;
		System.arraycopy(u, 0, buf, off + 2, u.length);
		message.write(buf, off + 2 + u.length);
	}

	public static RascalMessage parse(byte[] buf, int off, int len) throws UnsupportedEncodingException {
		// Masking with 0xff stops sign extension of the bytes.
		int urnLength = ((buf[off] & 0xff) << 8) | (buf[off + 1] & 0xff);
		String urn = new String(buf, off + 2, urnLength, "UTF-8");
		// len covers the whole record; the message gets what is left after the header and the URN.
		Message message = Message.parse(buf, off + 2 + urnLength, len - 2 - urnLength);
		// Empty URN text parses as null, the reverse of how urnBytes writes none.
		return new RascalMessage(urn.length() == 0 ? null : new URN(urn), message);
	}

	private byte[] urnBytes() {
		try {
			boolean none = urn == null || urn.getDevicePart() == null || urn.getDevicePart().length() == 0;
			return none ? new byte[0] : urn.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not reached.
			throw new RuntimeException(e);
		}
	}
}
