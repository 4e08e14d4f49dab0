/*
 * Wraps java.lang.StringBuilder behind a private constructor, so instances come only from
 * instantiate.
 */
package ist.palcom.base;

public class StringBuilder
{
    private java.lang.StringBuilder contents;

    private StringBuilder() 
    {
	super();
	contents = new java.lang.StringBuilder();
    }

    public static StringBuilder instantiate()
    {
	return new StringBuilder();
    }

    public void append(Object o)
    {
	contents.append(o);
    }

    public void append(int i)
    {
	contents.append(i);
    }

    /**
     * A char passed to append would pick append(int) and add its numeric code, hence the separate
     * name.
     */
    public void appendChar(char c)
    {
	contents.append(c);
    }
    
    @Override
    public String toString()
    {
	return contents.toString();
    }
}
