/*
 * Exercises array semantics and prints a marker after each check that holds. run1 covers null
 * defaults, self-reference, out-of-range indexes and covariant stores, and run2 covers array casts
 * and aliasing. Failures that are expected are caught and print their own marker.
 */
package ist.palcom.jtst;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Test Case that tests various array manipulations.
 */

public class ArrayTest extends Test {
	public String name() {return "Array";}

	public void run() {
		run1();
		run2();
	}
	
	/** Test various array manipulations. */
	private void run1() {
		startLine();

		print("a");
		Object oarray[] = new Object[1];
		print("b");
		if (oarray[0] == null) print("c");
		oarray[0] = new Object();
		if (oarray[0] != null) print("d");
		oarray[0] = oarray;
		if (oarray[0] == oarray) print("e");
		if (new ArrayList() instanceof List) print("f");

		// Index 1 and index -1 are both out of range for this length-1 array, when reading and
		// when writing.
		try {
			print(oarray[1]);
		}
		catch(Throwable t) {
			print("g");
		}

		try {
			print(oarray[-1]);
		}
		catch(Throwable t) {
			print("h");
		}

		try {
			oarray[1] = null;
		}
		catch(Throwable t) {
			print("i");
		}

		try {
			oarray[-1] = null;
		}
		catch(Throwable t) {
			print("j");
		}
	
		AbstractList alarray[] = new AbstractList[1];
		print("k");
		// From here oarray refers to an AbstractList array, so stores through it are checked
		// against AbstractList at run time.
		oarray = alarray;
		print("l");
		if (alarray[0] == null) print("m");
		alarray[0] = new ArrayList();
		print("n");
		if (alarray[0] != null) print("o");
		oarray[0] = new ArrayList();
		print("p");
		try {
			// A plain Object is not an AbstractList, so this store throws ArrayStoreException.
			oarray[0] = new Object();
		}
		catch (Throwable t) {
			print("q");
		}

		List larray[] = new List[1];
		print("r");
		oarray = larray;
		print("s");
		if (larray[0] == null) print("t");
		larray[0] = new ArrayList();
		print("u");
		if (larray[0] != null) print("v");
		larray[0].add("w");
		print(larray[0].get(0));
		try {
			// oarray now aliases larray, and an array is not a List, so this store is rejected.
			oarray[0] = oarray;
		}
		catch (Throwable t) {
			print("x");
		}
			
		try {
			print(larray[1]);
		}
		catch(Throwable t) {
			print("y");
		}

		try {
			print(larray[-1]);
		}
		catch(Throwable t) {
			print("z");
		}

		try {
			larray[1] = null;
		}
		catch(Throwable t) {
			print(0);
		}

		try {
			larray[-1] = null;
		}
		catch(Throwable t) {
			print(1);
		}

		/* Store covariant sub-arrays into a two-dimensional array. */
		
		AbstractList al2array[][] = new AbstractList[1][1];
		print(2);
		al2array[0] = alarray;
		print(3);
		al2array[0] = new AbstractList[1];
		al2array[0] = new ArrayList[1];
		print(4);
		Object o2array[][] = al2array;
		try {
			// The real component type is AbstractList[], which an Object[] is not, so the store
			// fails and 5 is printed.
			o2array[0] = new Object[1];
		} 
		catch (Throwable t) {
			print(5);
		}
		// al2array[0] now holds the ArrayList[] stored above, so an ArrayList fits but the plain
		// Object below does not.
		al2array[0][0] = new ArrayList();

		try {
			o2array[0][0] = new Object();
		} 
		catch (Throwable t) {
			print(6);
		}

		println("789.");
	}


	/** Test array casting and aliasing. */
	private void run2() {
		startLine(); 

		print("a");
		Object[][] o1 = new Object[1][1];
		print("b");
		Object[] o2 = o1;
		try {
			print("c");
			// The cast fails before the assignment, so o2 still refers to o1 and e is printed.
			o2 = (Object[])(Object[][][])o1; 
		}
		catch (ClassCastException e) {
			print("d");
		}
		if (o2 != null) print("e");

		List[][] l1 = new List[1][1];
		print("f");
		Object[] l2 = l1; // alias
		if (l2 == l1) print("g");

		byte[][] b1 = new byte[2][];
		b1[0] = new byte[1];
		b1[1] = new byte[2];
		print("h");

		println("ijklmnopqrstuvwxyz0123456789.");
	}
}
