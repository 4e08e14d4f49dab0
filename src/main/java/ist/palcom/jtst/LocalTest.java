package ist.palcom.jtst;

/**
 * This is a test case that tests local variable initialization.
 */

public class LocalTest extends Test {
	public String name() {return "Local";}

	public void run() {
		startLine();
		testa(1);
		stesta(1);
		// testFinally prints "e" and returns "f", which is then printed here.
		print(testFinally());

		println("ghijklmnopqrstuvwxyz0123456789.");
	}

	/**
	 * The 'Chicken-and-egg' problem test case.
	 * For local variables, the declaration must precede the use textually.  
	 */
	public void testa(int x) {
		// y is given a value where it is declared, because Java requires a local to be assigned
		// before it is read.
		int y = 0;
		
	    if(y==0) print("a");
	    if(x==1) print("b");
	  }

	/** The 'Chicken-and-egg' problem test case for static method. */	
	public static void stesta(int x) {
		int y = 0;
		
	    if(y==0) print("c");
	    if(x==1) print("d");
	}
	
 	public String testFinally() {
		String s = "f";

		print("e");
		return s;
	}
}
