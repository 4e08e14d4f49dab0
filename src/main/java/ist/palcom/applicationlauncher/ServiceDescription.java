package ist.palcom.applicationlauncher;

import java.io.Serializable;
import java.util.Random;

/**
 * A bookmarked program: the jar file, the class whose main is started and its arguments. The ID
 * tells entries apart in the window; it is random, so that entries read back from the bookmarks
 * file and new ones do not share one.
 */
public class ServiceDescription implements Serializable {
	private static final Random random = new Random();

	private int id;
	private String jarFile;
	private String className;
	private String arguments;

	public ServiceDescription(String jarFile, String className, String arguments) {
		// nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE - 1, so an ID is never
		// negative. Two entries can still draw the same ID by chance.
		this.id = random.nextInt(Integer.MAX_VALUE);
		this.jarFile = jarFile;
		this.className = className;
		this.arguments = arguments;
	}

	public int getID() {
		return id;
	}

	public String getJarFile() {
		return jarFile;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}
}
