package ist.palcom.jtst;

/**
 * This is a test case that tests static initializers. 
 */

public class FieldTest extends Test {
	public String name() {return "Field";}

	/** Static initializers test. */

	/*
	The Java Language Specification, Section 8.3.2, Initializers
	
	A static initializer declared in a class may not read 
	forward references to static fields of that class. It 
	is a compile-time error if the use of a simple name in 
	such an initializer denotes a static field of the 
	immediately enclosing class, if the declaration of the
	field appears textually after the use, and if the use
	is not on the left hand side of an assignment. It is a 
	compile-time error if the keyword this or the keyword 
	super appears in a static initializer of a class .
	
	A static variable initialization expression may not
	read forward references to static fields of that class. 
*/
	
	static int a = 1;
	/**
	 * b is set by a method call when the class is initialized, after a, in textual order.
	 */
	static int b = getB();
	static int getB() { return 2; }
	
	/** Instance initializer test. */
	
	/*
	The Java Language Specification, Section 8.3.2.3, Restrictions 
	on the use of instance variables, says:
	
	It is a compile-time error if the use of a simple name 
	in an instance variable initializer denotes an instance 
	variable, if the declaration of the field appears textually
	after the use, and if the use is not on the left-hand side
	of an assignment.
	
	It is a compile-time error if the keyword this or the keyword super 
	appears in an instance variable initializer of a class C, within 
	any class nested within C.
	*/

	int c = 3;

	/** Run the test */
	public void run() {
		startLine();
		
		if (a == 1) print("a");
		if (b == 2) print("b");
		// c is an instance field, so its initializer runs for every new FieldTest, not once per
		// class.
		if (c == 3) print("c");
		
		println("defghijklmnopqrstuvwxyz0123456789.");
	}	
}
