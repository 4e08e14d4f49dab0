/*
 * Answers Storage calls by file name through a LinearMap of RandomAccessFileWrapper objects. open
 * builds the wrapper and files it under the name, and each later call looks the name up and
 * delegates to it. Most calls give -1, the ERROR code, for a name never opened or for a caught
 * IOException, which is printed first.
 */
package ist.palcom.storage.pfs;

import ist.palcom.base.io.FileWrapper;
import ist.palcom.base.io.RandomAccessFileWrapper;
import ist.palcom.collections.LinearMap;

import java.io.IOException;

public class FileStorage extends AbstractStorage {

	 /**
	  * Keyed by the exact name string given to open.
	  */
	 LinearMap files;
	 String root;
	 
	/**
	 * Constructor with the root directory as parameter.
	 */
	public FileStorage(String root) {		
		this.root = root;
		files = new LinearMap();
	}
	
	
	public int open(String name, int mode) {
		try {
			FileWrapper pfile;
			RandomAccessFileWrapper raf;

			pfile = new FileWrapper(name);
			raf = new RandomAccessFileWrapper(pfile, 0); // mode is always 0
			if (raf == null) return ERROR;
			
			files.put(name, raf);

		} catch (IOException e) {
			e.printStackTrace(); 
			return -1;
		}
		
		return 0;
	} 
	
	
	public int close(String file) {
		try {
			if (files.get(file) == null) return ERROR;
			((RandomAccessFileWrapper)files.get(file)).close();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Wrapper's file pointer, or -1 when the name is unknown or the pointer can't be read.
	 */
	public long pos(String file) {
		RandomAccessFileWrapper raf;
		if ((raf = (RandomAccessFileWrapper)files.get(file)) != null) {
			try {
				return raf.getFilePointer();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * Returns a status, not a position: 0 after moving the wrapper, -1 for an unknown name or a
	 * failed seek.
	 */
	public int seek(String file, long pos) {
		RandomAccessFileWrapper raf;
		if ((raf = (RandomAccessFileWrapper)files.get(file)) != null) {
			try {
				raf.seek(pos);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}
		return -1;
	}
	
	public int read(String file) {
		int b = 0;
		RandomAccessFileWrapper in;
		
		if ((in = (RandomAccessFileWrapper)files.get(file)) != null) {
			try {
				b = in.read();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return b;
		}
		return -1;
	}

	public int write(String file, int b) {
		RandomAccessFileWrapper out;
		
		if ((out = (RandomAccessFileWrapper) files.get(file)) != null) {
			try {
				out.write(b);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}

	/**
	 * The byte count from the wrapper comes back as is; -1 covers both an unknown name and an
	 * IOException.
	 */
	public int readBytes(String file, byte[] b, int off, int len) {
		int rb = 0;
		RandomAccessFileWrapper in;
		
		if ((in = (RandomAccessFileWrapper)files.get(file)) != null) {
			try {
				rb = in.read(file, b, off, len);
				return rb;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}
	
	public int writeBytes(String file, byte[] b, int off, int len) {
		RandomAccessFileWrapper out;
		
		if ((out = (RandomAccessFileWrapper) files.get(file)) != null) {
			try {
				out.write(file, b, off, len);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Size as the wrapper reports it, or -1 if the name was not opened or the size can't be read.
	 */
	public long length(String file){
		RandomAccessFileWrapper raf;
		
		if ((raf = (RandomAccessFileWrapper)files.get(file)) != null) {
			try {
				return raf.length();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * Only opened names can be deleted; 0 means the wrapper's delete reported success.
	 */
	public int delete(String file) {
		RandomAccessFileWrapper raf;
		
		if ((raf = (RandomAccessFileWrapper)files.get(file)) != null) {
			if(raf.delete()) {
				return 0;
			} else {
				return -1;
			}
		}
		return -1;
	}

}
