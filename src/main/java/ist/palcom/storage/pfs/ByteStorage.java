package ist.palcom.storage.pfs;

/**
 * An in-memory storage kept in a single byte array.
 *  
 */
public class ByteStorage extends AbstractStorage {

	/**
	 * Max number of bytes in the storage
	 */
	final static int msize = 1024;

	/**
	 * Max write records
	 */
	final static int wsize = 50;

	/**
	 * Max number of files in the system (open + closed files)
	 */
	final static int fsize = 10;

	
	/**
	 * The data in the storage is organised as write records. Each record holds the start
	 * of a run of bytes in fs (filesystem) and the file it belongs to.
	 */	
	private byte[] fs;
	private int[] filePos;
	private int[][] fileIdx;
	private int writes = 0;
	private int free = 0;
	
	/**
	 * The files
	 */
	private String[] dirs;
	private int files = 0;
	private String root = "";

	
	/**
	 * Constructor with the root directory as parameter.
	 */
	public ByteStorage(String root) {		
		this.root = root;
		
		// create the file table
		dirs = new String[fsize];
		
		// allocate fs (this.msize)
		fs = new byte[msize];
		
		// write records: start offset in fs and owning file
		fileIdx = new int[wsize][2];
		
		// the seek values
		filePos = new int[fsize];
	}

	
	/**
	 * To open a file, it must be created first.
	 * @param filen
	 * @return the new file id
	 */
	public int create(String filen) {
		// Ids are handed out from 0 upwards and slots are never freed. Names are not checked for
		// duplicates; fd returns the first match.
		dirs[files] = filen;
		filePos[files] = 0;
		files++;
		return files - 1;
	}


	/**
	 * Opens the file, creating it if unknown. The mode is ignored.
	 * @param filen
	 * @param mode
	 * @return the file id
	 */
	public int open(String filen, int mode) {
		int fd = fd(filen);
		if (fd == -1) {
			return create(filen);
		}
		// Reopening a known file rewinds it to position 0.
		seek(filen, 0);
		return fd;
	}
	
	
	// for now, close is meaningless
	public int close(String filen) {
		// do nothing
		return -1;
	}

	
	/**
	 * Retrieve the file id
	 */
	public int fd(String filen) {
		for (int i=0; i<fsize; i++) {
			// direct reference as uniqueness is assumed at open (there are no concurrent open for the same file)
			if (dirs[i] == null) {
				 return -1;
			} 
			if (filen.equals(dirs[i]))
				return i;
		}
		return -1;
	}
	
	/**
	 * Set the position.
	 */
	public int seek(String file,long pos) {
		// Returns the fs index for pos. It is -1 when pos is past the file's written bytes, which
		// is where write appends.
		filePos[fd(file)] = (int)pos;
		return find(fd(file),(int)pos);
	}

	
	/**
	 * Returns the exact position of a give point in the fs[] array. Note that there can be holes (space not filed)
	 * in fs[]
	 * @param file
	 * @param pos
	 * @return the index in fs, or -1 if not found
	 */
	private int find(int file, int pos) {
		// fileIdx rows are [start in fs, file id]. The row at writes is a sentinel [free, -1].
		// fpos counts this file's bytes across its runs in write order.
		int fpos = 0;
		for (int i=0; i<writes; i++) {
			if (fileIdx[i][1] == file) {
				// Run i ends where row i+1 starts. Example: file 0 writes 3 bytes, then file 1
				// writes 2. The rows are [0,0], [3,1] and the sentinel [5,-1]. find(1,1) returns
				// 4.
				for (int j=fileIdx[i][0]; j<fileIdx[i+1][0]; j++) {
					if (fpos++ == pos)
						return j;
				}
			}
		}
		return -1;
	}

	
	public long pos(String file) {
		return filePos[fd(file)];
	}

	
	public int read(String filen) {
		int fd = fd(filen);
		int pos = (int) pos(filen);
		int find = find(fd,pos++);
		if (find == -1)
			return -1;
		seek(filen,pos);
		return (int)fs[find]&0xff;
	}
	
	
	public int readBytes(String file,byte[] b,int off,int len) {
		int fd = fd(file);
		int pos = (int) pos(file);
		for (int i=0; i<len; i++) {
			int find = find(fd,pos++);
			seek(file,pos);
			if (find == -1)
				return i;
			b[off+i] = fs[find];
		}
		return len;
	}
	

	public int write(String filen, int b) {
		int fd = fd(filen);
		int pos = (int) pos(filen);
		int find = find(fd,pos);
		// Each byte appended here gets its own row, so byte-by-byte writes use up one of the wsize
		// (50) rows each.
		if (find == -1) {
			// new write. Append it to the end
			fs[free] = (byte) b;
			fileIdx[writes][0] = free;
			fileIdx[writes++][1] = fd;
			// Keep the sentinel right after the last run so find can end it.
			fileIdx[writes][0] = ++free;
			fileIdx[writes][1] = -1;
			seek(filen,pos+1);
		} else {
			fs[find] = (byte) b;
			seek(filen,pos+1);
		}
		return 1;
	}

	
	/**
	 * Not effective. No check for MAX.
	 */
	public int writeBytes(String file,byte[] data,int off, int len) {
		int fd = fd(file);
		for (int i=0; i<len; i++) {
			int pos = (int) pos(file);
			int find = find(fd,pos);
			// Once past the written end, the rest of data goes into one new run.
			if (find == -1) {
				// new write. Append it to the end
				int start = free;
				int j = 0;
				for (j=i;j<len;j++) {
					fs[free++] = data[off+j];
				}
				fileIdx[writes][0] = start;
				fileIdx[writes][1] = fd;
				fileIdx[writes+1][0] = free;
				fileIdx[writes+1][1] = -1;
				writes++;
				seek(file,pos+j-i);
				
				return len;
			}
			fs[find] = data[off+i];
			pos++;
			seek(file,pos);
		}
		return len;
	} 
	
	/**
	 * All of fs is decoded with the platform charset, unwritten bytes included.
	 */
	public void print() {
		System.out.println(new String(fs));
	}
	
}
