/*
 * Checks the ordering and control flow of try, catch and finally, then exceptions raised by the
 * runtime, printing a marker at each point that should be reached. Markers such as '!', '*', '%',
 * '#' and Oops flag a wrong path.
 */
package ist.palcom.jtst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A test case to exercise exception handling.
 */

public class ExceptionTest extends Test {
	public String name() {return "Exception";}

	public void run() {
		run1();
		run2();
	}

	/** The main exception test case. */
	private void run1() {
		startLine();
		print("a");

			// All remaining checks of run1 run inside this catch block.
			try {
				throw new RuntimeException();
			}
			catch (Throwable t) {
				print("b");
		
				try {
					// The inner finally prints c before the IOException reaches the outer catch.
					try {
						throw new IOException();
					}
					finally {
						print("c");
					}
				}
				catch (IOException ioe) {
					print("d");
				}
				
				print("e");
				
				print("f"); 
				{
					boolean yes = true;
					boolean cond = true;
					// The first pass prints g and clears cond. The second pass prints h and clears
					// yes, and because continue is always taken, Oops is never reached.
					while (yes) {
						if (cond)
							print("g");
						else
							print("h");
						if (yes) {
							yes = cond;
							cond = false;
							continue;
						}
						
						print("Oops");
					}
				}
		
				print("i");
			
				// i=0 prints j and k, and i=1 prints l and breaks, so the remaining iterations
				// never run.
				for (int i=0;i<4;++i) 
					if (i!=0) {
						print("l");
						break;
					}
					else {
						print("j");
						if (i!=1) {
							print("k"); 
						}
					}
					
				print("m");
			
				int i;
		
				i = 0;
				if (i < 10) {
					print("n");
					try {
						print("o");
						throw new IOException();
					}
					catch (Exception e) {
						print("p");
					}
				}
		
				print("q");
			
				try {
					print("r");
					for (int i1=0;i1<10;++i1) {
						print("s");
						throw new IOException();
					}
				}
				catch (Exception e) {
					print("t");
				}
						
				print("u");
				
				try {
					print("v");
					// IOException is not a RuntimeException, so that catch is skipped: x prints,
					// then y from the outer catch, then z, and '*' is skipped.
					try {
						print("w");
						throw new IOException();
					}
					catch (RuntimeException re) {
						print("!");
					}
					finally {
						print("x");
					}
				
					print("*");
				}
				catch (IOException ioe) {
					print("y");
				}
				finally {
					print("z");
				}
				
				// The counter traces the path: 0, 1 and 2 before the throw, 3 from the inner
				// finally, 4 from the outer catch and 5 from the outer finally.
				int index = 0;
				print(index++);

				try {
					print(index++);
					try {
						print(index++);
						IOException ioe = new IOException();
						throw ioe;
					}
					catch (IllegalArgumentException iae) {
						print("%");
					}
					catch (RuntimeException re) {
						print("!");
					}
					finally {
						print(index++);
					}
					print("*");
				}
				catch (IllegalArgumentException iae) {
					print("#");
				}
				catch (IOException ioe) {
					print(index++);
				}
				finally {
					print(index++);
				}
				
				try {
					// The empty catch swallows the exception, so execution continues to the final
					// markers.
					thrower();  // Throws IllegalArgumentException
				}
				catch(Exception e) {
				}
		
				println("6789.");
		}
	}
	
	private void thrower() {
		throw new IllegalArgumentException();
	}
	
	/** Exceptions raised by array access, division and null references. */
	private void run2() {

		Throwable one = null;
		Throwable two = null;

		startLine();
		print("a");

		try {
			print("b");
			(new int[2])[3] = 0;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			print("c");
			one = e;
		}
		
		try {
			print("d");
			(new int[2])[3] = 0;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			print("e");
			two = e;
		}
		
		// Make sure we got two different ones
		if (one != two) print("f");
		if (one instanceof ArrayIndexOutOfBoundsException) print("g");
		if (two instanceof ArrayIndexOutOfBoundsException) print("h");
		
		try {
			print("i");
			int d = 0;
			d = 4 / d;
		}
		catch (Throwable e) {
			print("j");
		}
		
		try {
			print("k");
			int d = 0;
			d = 4 / d;
		}
		catch (ArithmeticException e) {
			print("l");
		}
		
		try {
			print("m");
			// The inner catch handles only ArithmeticException, so the out-of-range store reaches
			// the outer handler and prints o.
			try {
				print("n");
				List a[] = new List[2];
				a[3] = new ArrayList();
			}
			catch (ArithmeticException e) {
				print("x");
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			print("o");
		}
		
		try {
			print("p");
			try {
				print("q");
				// The array's runtime type is List[], so storing a plain Object raises
				// ArrayStoreException, which only the outer catch matches.
				Object a[] = new List[2];
				a[1] = new Object();
			}
			catch (ArrayIndexOutOfBoundsException e) {
				print("x");
			}
		}
		catch (ArrayStoreException e) {
			print("r");
		}
		
		try {
			List a[] = new List[1];
			print("s");
			// Array elements default to null, so calling get throws NullPointerException.
			a[0].get(0);
		}
		catch (NullPointerException npe) {
			print("t");
		}
	
		println("uvwxyz0123456789.");
	}
}
