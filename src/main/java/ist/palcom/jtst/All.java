/*
 * Builds a list of seven test cases and runs each of them in the order they were added; main just
 * creates an instance and calls run.
 */
package ist.palcom.jtst;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Run all the tests
 */

public class All extends Test {
	public String name() {return "All";}

	/** Run all the tests. */
	public static void main(String[] args) {
		(new All()).run();
	}

	/** Run all the tests. */
	public void run() {
		ArrayList tests = new ArrayList();
		tests.add(new ArrayTest());
		tests.add(new CounterTest());
		tests.add(new ExceptionTest()); 
		tests.add(new LocalTest());
		tests.add(new FieldTest()); 
		tests.add(new ConstructorTest());
		tests.add(new HashTest());
		Iterator i = tests.iterator();
		while (i.hasNext()) {
			// The list is untyped, so each element is cast back to Test before its run is called.
			Test t = (Test) i.next();
			t.run();
		}
	}
}
