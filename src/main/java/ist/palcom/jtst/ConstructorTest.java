/*
 * Checks that fields without initializers keep their defaults (0, false, null) and that
 * initialized fields hold their values, for public, protected and private fields. run1 then builds
 * a subclass whose fields shadow some of these, and that subclass runs its own checks, which
 * continue the same line of markers.
 */
package ist.palcom.jtst;

/**
 * This is a test case that tests constructors
 */

public class ConstructorTest extends Test {
	public String name() {return "Constructor";}

	public void run() {
		run1();
	}
	
	public int integer;
	public int integer1 = 1;
	protected int pinteger;
	protected int pinteger1 = 1;
	private int sinteger;
	private int sinteger1 = 1;
	
	public boolean bool;
	public boolean bool1 = true;
	protected boolean pbool;
	protected boolean pbool1 = true;
	private boolean sbool;
	private boolean sbool1 = true;
	
	public Object obj;
	public Object obj1 = new Object();
	protected Object pobj;
	protected Object pobj1 = new Object();
	private Object sobj;
	private Object sobj1 = new Object();

	public int shadowInt;
	public int shadowInt1 = 1;
	protected int pshadowInt;
	protected int pshadowInt1 = 1;
	private int sshadowInt;
	protected int sshadowInt1 = 1;

	private final int x1=1;
	private static final int s1 = 1;

	private void run1() {
		startLine();
		
		print("a");
		if (integer == 0 && shadowInt == 0) print("b");
		if (integer1 == 1 && shadowInt1 == 1) print("c");
		if (pinteger == 0 && pshadowInt == 0) print("d");
		if (pinteger1 == 1 && pshadowInt1 == 1) print("e");
		if (sinteger == 0 && sshadowInt == 0) print("f");
		if (sinteger1 == 1 && sshadowInt1 == 1) print("g");
		
		if (!bool) print("h");
		if (bool1) print("i");
		if (!pbool) print("j");
		if (pbool1) print("k");
		if (!sbool) print("l");
		if (sbool1) print("m");
		if (obj == null) print("n");
		if (obj1 != null) print("o");
		if (pobj == null) print("p");
		if (pobj1 != null) print("q");
		if (sobj == null) print("r");
		if (sobj1 != null) print("s");
		
		// Creating Sub38 also runs the field initializers of ConstructorTest, and the call
		// dispatches to Sub38's run, not to run1.
		new Sub38().run();
			
		println("");
	}
	
	/**
	 * Redeclares the shadow fields with swapped values: 1 where the superclass has 0, and 0 where
	 * it has 1.
	 */
	private static class Sub38 extends ConstructorTest {
		public int shadowInt = 1;
		public int shadowInt1 = 0;
		protected int pshadowInt = 1;
		protected int pshadowInt1 = 0;
		private int sshadowInt = 1;
		private int sshadowInt1 = 0;
	
		public void run() {
			// mungeShadows writes only the ConstructorTest copies, so checks 5 through '.' pass
			// only if the subclass copies stay at 1 and 0.
			mungeShadows(this);

			if (integer == 0) print("t");
			if (integer1 == 1) print("u");
			if (pinteger == 0) print("v");
			if (pinteger1 == 1) print("w");
			if (!bool) print("x");
			if (bool1) print("y");
			if (!pbool) print("z");
			if (pbool1) print(0);
			if (obj == null) print(1);
			if (obj1 != null) print(2);
			if (pobj == null) print(3);
			if (pobj1 != null) print(4);
			if (shadowInt == 1) print(5);
			if (shadowInt1 == 0) print(6);
			if (pshadowInt == 1) print(7);
			if (pshadowInt1 == 0) print(8);
			if (sshadowInt == 1) print(9);
			if (sshadowInt1 == 0) print(".");
		}
	}

	/** Overwrites the superclass fields that the subclass shadows. */
	public static void mungeShadows(ConstructorTest c) {
		// Field access binds to the static type of c, so these assignments reach ConstructorTest's
		// fields even when c is a Sub38.
		c.sshadowInt1 = 42;
		c.sshadowInt = 42;
		c.pshadowInt1 = 42;
		c.pshadowInt = 42;
		c.shadowInt1 = 42;
		c.shadowInt = 42;
	}
}
