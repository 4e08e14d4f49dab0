package ist.palcom.base;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

/**
  * This is the representation of the System in Java.
  * It mainly works as a single object containing the access to many
  * of the system-level functions.
  */

public class System
{
    /**
     * Must stay before instance: static initialisation of instance runs the instance field
     * initialisers, so startTime is set for the singleton.
     */
    private final long startTime = java.lang.System.currentTimeMillis();
    private static System instance = new System();
    private ArrayList<String> lookupPaths = new ArrayList();
    
    // Using a private constructor makes this a singleton
    // You need to call instance to get the only true instance
    private System()
    {
    }
    
    /**
     * Returns the only instance of this class
     * @return the only instance of this class.
     */
    public static System instance()
    {
	return instance;
    }
    
    /**
      * Suspends the current thread for the given number of milliseconds.
      * @param milliseconds the time to be slept. 
      */
    public void sleep(int milliseconds)
    {
	// time() is an int of milliseconds since startup, so it wraps after about 24.8 days.
	int wakeUpTime = time() + milliseconds;
        int diff = milliseconds; 
	try
	{
            // Sleeps again for the remainder when Thread.sleep wakes early; an interrupt ends the
            // sleep at once with no error.
            while (diff > 0)
            {
		Thread.sleep(diff);
                diff = wakeUpTime - time();
            }
	}
    	catch (InterruptedException e)
	{
	}
    }
    
    /**
     * This method returns the elapsed time since this class was created.
     * @return the time in miliseconds since the instantiation. 
     */    
    public int time()
    {
	// Truncated to int; the count goes negative once the elapsed time passes Integer.MAX_VALUE
	// milliseconds.
	return (int) (java.lang.System.currentTimeMillis() - startTime);
    }

    /**
     * Polls every 10 ms until a channel has data; a negative timeout waits without limit, and zero
     * checks once. Returns the number of ready channels.
     */
    public int select(Channel[] channels, int numberOfChannels, int[] results, long timeout)
    {
	long wakeUpTime = time() + timeout;
	int n = selectNow(channels, numberOfChannels, results);
	while (n==0 && (timeout < 0 || time() < wakeUpTime))
	{
	    sleep(10);
	    n = selectNow(channels, numberOfChannels, results);
	}
	return n;
    }
    
    /**
     * results needs at least numberOfChannels entries; each gets 1 if that channel has data, else
     * 0. Calling dataAvailable may consume a one-shot signal.
     */
    public int selectNow(Channel[] channels, int numberOfChannels, int[] results)
    {
	int n = 0;
	for (int i = 0; i < numberOfChannels; i++)
	{
	    if (channels[i].dataAvailable()) 
	    {
	        n++;
	        results[i] = 1;
	    }
	    else { results[i] = 0; }
	}
	return n;
    }
    
    /**
      * No threading done in Java.
      */
    public void yield()
    {
        
    }

    public Object createStackTrace()
    {
        // No stack in Java
        return null;
    }
    
    public Object getHmapRoot()
    {
        // No hmap in Java
        return null;
    }
    
    /**
     * One shared object, so every caller gets the same placeholder.
     */
    private static final Object placeholder = new Object();
    public Object getExceptionPlaceholder()
    {
	return placeholder;
    }
    
    public void addExceptionMapping(String exceptionName, Object exception)
    {
	
    }
 
    /**
     * Loads className through a new loader over the lookup paths and calls the first public
     * constructor whose parameter types accept the runtime classes of params. Primitive parameters
     * never match, and a null element throws.
     */
    public Object newInstance(String className, Object[] params) throws Exception
    {
	synchronized (lookupPaths)
	{
	    ClassLoader parent = null;
	    // With no params the parent loader is this class's loader; otherwise it is the loader of
	    // the first argument's class.
	    if (params == null || params.length == 0) parent = System.class.getClassLoader();
	    else parent = params[0].getClass().getClassLoader();
	    URL[] urls = getClassPathURLs();
	    ClassLoader classLoader = new URLClassLoader(urls, parent);
	    Class clazz = classLoader.loadClass(className);
	    Constructor[] constructors = clazz.getConstructors();
	    Constructor constructor = null;
	    for (int constructorIndex = 0; constructor == null
		&& constructorIndex < constructors.length; constructorIndex++)
	    {
		Class[] paramTypes = constructors[constructorIndex].getParameterTypes();
		// params.length is read here even when params is null, so a null params throws once a
		// constructor is examined.
		boolean paramsMatch = paramTypes.length == params.length;
		for (int paramIndex = 0; paramsMatch && paramIndex < paramTypes.length; paramIndex++)
		{
		    if (! paramTypes[paramIndex].isAssignableFrom(params[paramIndex].getClass()))
		    {
			paramsMatch = false;
		    }
		}
		if (paramsMatch)
		{
		    constructor = constructors[constructorIndex];
		}
	    }
	    if (constructor == null) throw new NoSuchMethodException(className);
	    else 
	    {
		return constructor.newInstance(params);
	    }
	}
    }
    
    /**
     * For each lookup path, adds the path itself and then every .jar directly inside it, in that
     * order.
     */
    public URL[] getClassPathURLs()
    {
	ArrayList<URL> urlList = new ArrayList();
	for (int i = 0; i < lookupPaths.size(); i++)
	{
	    try
	    {
		File path = new File(lookupPaths.get(i));
		// listFiles returns null when the path is not a readable directory, and the loop below
		// then throws.
		File[] jarFiles = path.listFiles(new FilenameFilter()
		{
		    public boolean accept(File dir, String name)
		    {
			return name.toLowerCase().endsWith(".jar");
		    }
		});

		urlList.add(path.toURL());
		for (int j = 0; j < jarFiles.length; j++)
		{
		    urlList.add(jarFiles[j].toURL());
		}
	    }
	    catch (MalformedURLException e)
	    {
		throw new RuntimeException(e);
	    }
	}
	URL[] urls = new URL[urlList.size()];
	urls = urlList.toArray(urls);
	return urls;
    }

    public void addLookupPath(String path)
    {
	synchronized (lookupPaths)
	{
	    lookupPaths.add(path);
	}
    }
    
    public void removeLookupPath(String path)
    {
	synchronized (lookupPaths)
	{
	    lookupPaths.remove(path);
	}
    }
}
