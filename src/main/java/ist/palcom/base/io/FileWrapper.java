package ist.palcom.base.io;

import java.io.File;

/**
 * A file named by its path, as RandomAccessFileWrapper and the file storage open it.
 */
public class FileWrapper
{
    private File file;

    public FileWrapper(String name)
    {
	// Only the path is kept; no file is opened or created here.
	file = new File(name);
    }

    public File getFile()
    {
	return file;
    }
}
