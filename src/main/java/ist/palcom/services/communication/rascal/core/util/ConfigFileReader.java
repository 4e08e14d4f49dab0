package ist.palcom.services.communication.rascal.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The reader to allow the reading from several archive types:
 * <ol>
 * <li><i>URL</i> - retrieved from a specified address</li>
 * <li><i>PACKAGE</i> - retrieved from the classpath </li>
 * <li><i>LOCAL</i> - retrieved from a local file</li>
 * </ol>
 */

public class ConfigFileReader {

	/**
	 *  Unknown format
	 */
	public final static int UNKNOWN = -1;
	/**
	 * Format URL
	 */
    public final static int URL = 0;
    /**
     * Format PACKAGE
     */
    public final static int PACKAGE = 1;
    /**
     * Format LOCAL
     */
    public final static int LOCAL = 2;
      
    
    /**
     * Open a stream according to a certain class, provided a name of an archive (including package hierarch).
     * It searches for the file within the classpath first, then on the local file system, and finally treats
     * the name as a URL.
     * @param clazz the object requesting the archive to be open
     * @param filename the name of the archive to be open
     * @return the input stream to be read from, or null if it could not be opened
     */
    public static InputStream open(Object clazz, String filename){
    	// Sources are tried in a fixed order: classpath, then a readable local file, then a URL.
    	InputStream is;
    	
		// Any exception, such as a malformed URL or an I/O error, is printed and turns into a null
		// result.
		try {
			
			// try to find the file in the classpath
			is = clazz.getClass().getResourceAsStream(filename);
			// A name not found on the classpath falls through to the file system.
			if (is == null) {
				File conf = new File(filename);
				// An unreadable or missing file is skipped silently so that the URL attempt still
				// runs.
				if (conf.canRead()) {                                
					is = new FileInputStream(conf);
				}
			} 
			// A name that is neither a resource nor a readable file is parsed as a URL; plain
			// paths usually fail here and return null.
			if ( is == null ) {
				is = (new URL(filename)).openStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	
    	return is;    	
    }
    
    /**
     * Determine the format of the path being accessed.  
     * @param format the format type. It may be URL, PACKAGE or LOCAL.
     * @return a recognized format type. If none of the format types are found then the UNKNOWN value will be returned.
     */    
    public static int determinePathFormat(String format){
    	// Matching ignores case, so "url" and "Url" both map to URL; a null format throws
    	// NullPointerException.
    	if(format.compareToIgnoreCase("URL")==0){
			return URL;
		} else if(format.compareToIgnoreCase("PACKAGE")==0){
			return PACKAGE;
		} else if(format.compareToIgnoreCase("LOCAL")==0){
			return LOCAL;
		}else{
			return UNKNOWN;
		}
    }
    
}
