package ist.palcom.jtst;

/**
 * A test prints one line: its name, then the characters its checks print as they pass, so a
 * passing test spells "abcdefghijklmnopqrstuvwxyz0123456789." and a missing character points at
 * the check that failed.
 */
public abstract class Test {
	public abstract String name();

	public abstract void run();

	protected void startLine() {
		// Opens the result line without ending it. The checks append their characters, and println
		// ends the line.
		print(name() + ": ");
	}

	protected static void print(String s) {
		System.out.print(s);
	}

	protected static void print(Object o) {
		System.out.print(o);
	}

	protected static void print(int i) {
		System.out.print(i);
	}

	protected static void println(String s) {
		System.out.println(s);
	}
}
