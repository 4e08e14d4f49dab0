/*
 * Identifies a node by the names from the root down to it, held as an array and as a cached string
 * such as #root#led#, built at construction. fromString turns that string form back into a Path.
 */
package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

public class Path
{
	public static final String PATH_DELIMITER = "#";

	private String[] path;
	private String stringPath;


	public Path(String name)
	{
		this.path = new String[1];
		this.path[0] = name;
		this.stringPath = this.toString();
	}


	public Path(String name, String[] superPath)
	{
		path = new String[superPath.length + 1];

		System.arraycopy(superPath, 0, path, 0, superPath.length);
		path[superPath.length] = name;
		this.stringPath = this.toString();
	}


	public Path(String[] path)
	{
		this.path = path;
		this.stringPath = this.toString();
	}


	public String[] getPathArray()
	{
		return this.path;
	}


	/**
	 * Leads with the delimiter and follows each segment with one, so a single-segment path a gives
	 * #a#.
	 */
	public String toString()
	{
		StringBuilder build = StringBuilder.instantiate();
		build.append(PATH_DELIMITER);

		for(int i = 0; i < path.length; i++)
		{
			build.append(path[i]);
			build.append(PATH_DELIMITER);
		}

		return build.toString();
	}


	public int getLength()
	{
		return path.length;
	}
	
	
	public boolean equals(Path eqPath)
	{
		if((eqPath.getLength() == path.length))
		{
			for(int i = 0; i < path.length; i++)
			{
				if(!path[i].equals(eqPath.getPathArray()[i]))
					return false;
			}
			
			return true;
		}
		
		return false;
	}


	/**
	 * Compares against the cached form, so the argument must include the leading and trailing
	 * delimiters.
	 */
	public boolean equals(String path)
	{
		return this.stringPath.equals(path);
	}


	/**
	 * #root#led# loses its leading #, then String.split drops the trailing empty piece, giving
	 * [root, led].
	 */
	public static Path fromString(String stringPath)
	{
		String sPath = stringPath;

		if(stringPath.startsWith(PATH_DELIMITER))
			sPath = stringPath.substring(PATH_DELIMITER.length());

		return new Path(sPath.split(PATH_DELIMITER));
	}


	public static Path fromString(String name, String parentStringPath)
	{
		String sPath = parentStringPath;

		if(parentStringPath.startsWith(PATH_DELIMITER))
			sPath = parentStringPath.substring(PATH_DELIMITER.length());

		return new Path(name, sPath.split(PATH_DELIMITER));
	}
}
