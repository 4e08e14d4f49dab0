package ist.palcom.storage.pio;

import ist.palcom.storage.pfs.Storage;
import ist.palcom.storage.pfs.StorageException;

import java.io.EOFException;
import java.io.IOException;

/**
 * A random-access stream over one file of a Storage. Ints are big-endian, as DataInput and
 * DataOutput have them. Storage errors come out as IOException.
 */
public class StorageAccessStream {
	Storage store;
	String fname;

	public StorageAccessStream(Storage store, String fname) throws IOException {
		this.store = store;
		this.fname = fname;
		try {
			// A negative answer means the open failed.
			if (store.open(fname, Storage.READWRITE) < 0)
				throw new IOException("Could not open " + fname);
		} catch (StorageException e) {
			// Only the message is kept; the StorageException itself is not chained.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * The storage's answer is not checked: ByteStorage answers -1 for a position past the written
	 * end, which is where the next write appends.
	 */
	public void seek(long pos) throws IOException {
		try {
			store.seek(fname, pos);
		} catch (StorageException e) {
			throw new IOException(e.getMessage());
		}
	}

	public int readInt() throws IOException {
		byte[] b = new byte[4];
		// A negative code counts as fewer than 4 bytes and also ends in EOFException.
		if (read(b, 0, 4) < 4)
			throw new EOFException(fname);
		// The masks stop sign extension. Bytes 00 00 01 02 give 258, and FF FF FF FF gives -1.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public void writeInt(int v) throws IOException {
		// Most significant byte first, so 258 is written as 00 00 01 02.
		write(new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}, 0, 4);
	}

	/**
	 * Returns the number of bytes read, or a negative code of the storage.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		return store.readBytes(fname, b, off, len);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (store.writeBytes(fname, b, off, len) < 0)
			throw new IOException("Could not write " + fname);
	}

	public void close() throws IOException {
		try {
			store.close(fname);
		} catch (StorageException e) {
			throw new IOException(e.getMessage());
		}
	}
}
