package ist.palcom.storage.pfs;

import java.io.IOException;

/**
 * open, close, read and write must be supplied. Every other operation defaults to NOP (-2), except
 * pos, which defaults to ERROR (-1).
 */
public abstract class AbstractStorage implements Storage {

	/**
	 * Need to implement open
	 */
	public abstract int open(String arg, int mode) throws StorageException;

	/**
	 * Need to implement close
	 */   
	public abstract int close(String arg) throws StorageException;
	
	/**
	 * Need to implement read
	 */
	public abstract int read(String arg) throws IOException;
	
	/**
	 * Need to implement readBytes
	 */
	public int readBytes(String arg, byte[] b, int off, int len) throws IOException {
		return NOP;
	}
	
	
	/**
	 * Need to implement write
	 */
	public abstract int write(String arg, int val) throws IOException;

	/**
	 * Need to implement writeBytes
	 */
	public int writeBytes(String arg, byte[] b, int off, int len) throws IOException {
		return NOP;
	}
	
	
	/**
	 * Need to implement pos
	 */	
	public long pos(String arg) throws StorageException {
		return ERROR;
	}

	/**
	 * Need to implement seek
	 */ 
	public int seek(String arg, long pos) throws StorageException {
		return NOP;
	}

	/**
	 * Need to implement available
	 */ 
	public int available(String arg) throws StorageException {
		return NOP;
	}

	/**
	 * Need to implement create
	 */ 
	public int create(String arg) throws StorageException {
		return NOP;
	}
	
	/**
	 * Need to implement delete
	 */ 
	public int delete(String arg) throws StorageException {
		return NOP;
    }
 
	/**
	 * Need to implement dirs
	 */	
	public int dirs(String arg1, String[] list) {
		return NOP;
	}
	
	/**
	 * No volume support here: returns NOP.
	 */
	public int volume() {
		return NOP;
	}
}
