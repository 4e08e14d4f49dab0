/*
 * Declares a store of files addressed by name: each call takes a file name and returns an int or
 * long holding data, a count or one of the status codes below.
 */
package ist.palcom.storage.pfs;

import java.io.IOException;

/**
 * The storage interface.
 */

public interface Storage {

	/** the codes */
	final static int NOP = -2;
	/**
	 * Negative codes mean no result: ERROR for failure, NOP where an implementation does nothing.
	 */
	final static int ERROR = -1;
	final static int OK = 0;
	
	/** the modes */
	final static int READ = 1;
	final static int WRITE = 2;
	/**
	 * READWRITE equals READ | WRITE, since 1 | 2 = 3.
	 */
	final static int READWRITE = 3;

	/** open */
    public int open(String file, int mode) throws StorageException;
    
    /** close */
    public int close(String file) throws StorageException;
    
    /** io **/
    public int read(String file) throws IOException;
    public int readBytes(String file, byte[] b, int off, int len) throws IOException;
    public int write(String file, int val) throws IOException;
    public int writeBytes(String file, byte[] b, int off, int len) throws IOException;
    public long pos(String file)throws StorageException;
    public int seek(String file, long pos) throws StorageException;
    
    /** the others */
    public int available(String file) throws StorageException;
    public int create(String path) throws StorageException;
    public int delete(String path) throws StorageException;
    public int dirs(String path, String[] files) throws StorageException;
    public int volume() throws StorageException;
}
