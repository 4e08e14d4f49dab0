package ist.palcom.base.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
  * This is called a RandomAccessFileWrapper but
  * acts a lot more as a FileWrapper. Note that RAF also
  * extends DataOutput and DataInput, but methods are not
  * yet implemented here
  *
  */
public class RandomAccessFileWrapper
{
    private RandomAccessFile raf;
    private FileWrapper file;
    
    /**
     * Throws IOException if the file cannot be opened.
     */
    public RandomAccessFileWrapper(FileWrapper pfile, int mode) throws IOException
    {
	raf = null;
	file = null;
	file = pfile;
	
	int ans = open(pfile, mode);
	
	if(ans < 0)
	{
	    throw new IOException("Could not open RandomAccessFile");
	}
    }
    
    
    /**
      * Opens the file for reading and writing; the mode is currently ignored.
      * Returns 0 on success and -1 on failure.
      */
    public int open(FileWrapper pfile, int mode)
    {
	try
	{
	    	raf = new RandomAccessFile(pfile.getFile(), "rw");
		return 0;
	}
	catch (IOException e)
	{
		//TODO: find more appropriate error code
		return -1;
	}
    }
    
    public void close() throws IOException
    {
	raf.close();
    }
    
    public long getFilePointer() throws IOException
    {
        return raf.getFilePointer();
    }
    
    public void seek(long pos) throws IOException
    {
        raf.seek(pos);
    }

    public int read() throws IOException 
    {
        return raf.read();
    }

    public void write(int b) throws IOException
    {
	raf.write(b);
    }
    
    /**
     * The file argument is not used; reads from the already opened file.
     */
    public int read(String file, byte[] b, int off, int len) throws IOException
    {
	return raf.read(b, off, len);
    }
    
    /**
     * The file argument is not used; writes to the already opened file.
     */
    public void write(String file, byte[] b, int off, int len) throws IOException
    {
	raf.write(b, off, len);
    }
    
    public long length() throws IOException
    {
	return raf.length();
    }
    
    /**
     * Deletes through the wrapped file without closing raf first.
     */
    public boolean delete()
    {
	return file.getFile().delete();
    }
   
}
