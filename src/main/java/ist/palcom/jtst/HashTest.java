package ist.palcom.jtst;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Test Case that exercises Java Collections classes.
 */

public class HashTest extends Test {

	@Override
	public String name() {return "Hash";}

	@Override
	public void run() {
		run1();
		run2();
	}
	
	/** Test the behavior of Java HashSet */
	private void run1() {

		startLine();
		
		print("a");

		HashSet h = new HashSet();
		
		print("b");
		
        h.add("foo");
        
        print("c");

        // Make sure we have something of the right size
        if (h.size() == 1) print("d"); 

        // Now something that should hash differently than "foo"
        h.add("bar");
        
        // Make sure we have something of the right size
        if (h.size() == 2) print("e"); 
        
        // Now show membership
        if (h.contains("foo")) print("f"); 
        // A new String equal to "foo" must be found by equals and hashCode, not by identity.
        if (h.contains(new String("foo"))) print("g"); 
        
        // Test adding class without hashCode
        try {
        	// Both paths print "h", so this checks only that adding an object with the default
        	// identity hash does not break the set.
        	h.add(new NoHashCode());
        	print("h");
        } 
        catch (RuntimeException e) {
        	print("h");
        }
        
        // Test adding class with hashCode
        h.add(new Equals());
        // Equals objects are equal to any non-null object and all hash to 1, so a fresh instance
        // is found.
        if (h.contains(new Equals())) print("i");
         
        // Make sure this is not an empty set
        if (!h.isEmpty()) print("j");
        
        h.clear();
        
        // Make sure this is an empty set
        if (h.isEmpty()) print("k");
		
		if (!h.contains("foo")) print("l");
		
		HashSet h2 = new HashSet();
				
		h2.add("Erik");
		h2.add("Peter");
		h.add("Michael");

		// make sure the add happened correctly
		if (h.size() == 1) print("m"); 
		if (h.contains("Michael")) print("n");

		// h holds "Michael" and h2 holds "Erik" and "Peter", so the union has 3 elements.
		h.addAll(h2);
		
		// make sure the addAll happened correctly
		if (h.size() == 3) print("o"); 
		if (h.contains("Michael")) print("p");
		if (h.containsAll(h2)) print("q");
		
		h2.add("David");
		if (!h.containsAll(h2)) print("r");
		
		// Iterator tests
		boolean me = false;
		int c = 0;
		Iterator i = h.iterator();
		while (i.hasNext()) {
			String s = (String)i.next();
			if (s.equals("Michael")) print("s");
			if (s.equals("Erik")) me = true;
			c++;
		}
		if (me) print("t");
		if (c==3) print("u");
		
		h2.remove("David");
		if (h.containsAll(h2)) print("v");
		if (!h.remove("David")) print("w");
		
		// Comparison test		
		HashSet primes = multiples(1, 100);
		print("x");
		
		if (primes.size() == 99) print("y");
		
		// Removing every multiple of 2 through 10 leaves the 25 primes below 100.
		for(int i1 = 2; i1<=10; i1++) primes.removeAll(multiples(i1, 100));
		
		if (primes.size() == 25) print("z");
		// 91 is 7 times 13, so its word must be gone.
		if (!primes.contains("ninetyone")) print(0);
		if (primes.contains("thirtyone")) print(1);
		
		String[] parray = new String[25];
		primes.toArray(parray);
		Object oarray[] = primes.toArray();
		
		sort(parray);
		sort(oarray);
		
		// After sorting, "eightynine" comes first in alphabetical order, ahead of "eightythree".
		if (((String)parray[0]).equals("eightynine")) print(2);
		for (int i1=3; i1<=9; i1++) {
			if (((String)parray[i1]).equals((String)oarray[i1])) print(i1);
		}
		
		println(".");
	}
	
	/**
	 * A bubble sort by String order: it repeats passes until one makes no swaps, and it throws if
	 * an element is not a String.
	 */
	private void sort(Object[] array) {
		
		boolean done = false;
		while(!done) {
			done = true; 
			for (int i = 1; i<array.length; i++) {
				String prev = (String) array[i-1];
				String curr = (String) array[i];
				if (curr.compareTo(prev) < 0) {
					array[i-1] = curr;
					array[i] = prev;
					done = false;
				}
			}
		}
		
	}

	/** Return a hash set of all the multiples of a number in word form 
	 */
	public HashSet multiples(int of, int max) {
		HashSet h = new HashSet();
		
		// start of 2 because only want multiples, not "of" itself
		int i=of*2;
		while(i <= max) {
			h.add(inWords(i));
			i += of;
		}
		
		return h;
	}
	
	/** Get the number in English.
	 * 
	 * We should probably make this use recursion, but for our purposes
	 * we are really just testing hashing and comparisons.
	 */
	
	public String inWords(int i) {
		// Works for 0 through 100; larger numbers return "big number", and the tens words are
		// joined with no space, as in "ninetyone".
		if (i==0) return "zero";
		
		String a ="";
		
		switch(i%10) {
		case 0: 
			a = "";
			break;
		case 1: 
			a = "one";
			break;
		case 2: 
			a = "two";
			break;
		case 3: 
			a = "three";
			break;
		case 4: 
			a = "four";
			break;
		case 5: 
			a = "five";
			break;
		case 6: 
			a = "six";
			break;
		case 7: 
			a = "seven";
			break;
		case 8: 
			a = "eight";
			break;
		case 9: 
			a = "nine";
			break;
		}
		
		switch(i/10) {
			case 0: 
				return a;
			case 1: 
				switch(i) {
					case 10: return "ten";
					case 11: return "eleven";
					case 12: return "twelve";
					case 13: return "thirteen";
					case 14: return "fourteen";
					case 15: return "fifteen";
					case 16: return "sixteen";
					case 17: return "seventeen";
					case 18: return "eighteen";
					case 19: return "nineteen";
				}
				// Every value from 10 to 19 has returned already, so this break is never reached.
				break;
			case 2: return "twenty" + a;
			case 3: return "thirty" + a;
			case 4: return "fourty" + a;
			case 5: return "fifty" + a;
			case 6: return "sixty" + a;
			case 7: return "seventy" + a;
			case 8: return "eighty" + a;
			case 9: return "ninety" + a;
		}
		
		switch(i) {
			case 100: return "onehundred";
		}
		
		return "big number";
	}
	
	private class NoHashCode {}
	private class Equals {
		public boolean equals(Object other) { if (other != null) return true; return false;}
		public int hashCode() { return 1; }		
	}
	private static int counter = 0;
	private class Ordinary {
		private int h;
		public boolean equals(Object other) { return this == other; }
		public int hashCode() { return h; }		
		/**
		 * The shared counter gives each instance a unique hash, and equals uses identity.
		 */
		public Ordinary() { h=HashTest.counter++; }
	}

	/** Test the behavior of the Java HashMap. */
	private void run2() {
		startLine();
		print("a");
		
        HashMap m = new HashMap();
		
        // Test that the size is correct
        if (m.size() == 0) print("b"); 
        
        
        m.put("j", "foo");
		print("c");

        // Test that the size is correct
        if (m.size() == 1) print("d"); 
        
       	if (((String) m.get("j")).equals("foo")) print("e");

       	Iterator it = m.entrySet().iterator();
       	while(it.hasNext()) {
       		print("f");
       		it.next();
       		print("g");
       	}
       	
       	it = m.keySet().iterator();
       	while(it.hasNext()) {
       		print("h");
       		Object key = it.next();
       		if (key instanceof String) print("i");
       		print(key);
       		if (((String) m.get(key)).equals("foo")) print("k");
       	}

       	// Test different types of entries
       	m.put("m", "bar");
       	m.put("lala", "baz");
       	// HashMap allows a null key; it counts as one of the six entries checked below.
       	m.put(null, "fizz");
       	
       	m.put(new Ordinary(), "toot");
       	// The Ordinary keys are never equal to each other, so each put adds a new entry.
       	m.put(new Ordinary(), "hoot");
       	
       	if (((String) m.get(null)).equals("fizz")) print("l");
       	
       	// Make sure all 6 entries are there
       	if (m.size() == 6) print("m"); 
        
       	Object ne = new Ordinary();
       	m.put(ne, "woot");
       	
       	if (m.size() != 7) print("!");
       	
       	if (m.containsKey(null)) print("n");
       	if (m.containsValue("woot")) print("o");
       	if (m.containsValue("fizz")) print("p");
       	
       	m.remove(null);
       	if (m.containsKey(null)) print("*");       
       	if (m.containsValue("fizz")) print("-");       
       	
       	if (m.containsKey(ne)) print("q");

       	// Now, test that we can resize and rehash correctly
       	
       	m.clear();
       	
       	// some of the first proves that size will increase and deal with "duplicates"
       	Ordinary key1 = new Ordinary();
       	m.put(key1, key1);
       	Ordinary key2 = new Ordinary();
       	m.put(key2, key2);

       	// a bunch more  with minimal "key"
       	for(int i=0; i<1000; i++) m.put(new Ordinary(), new Integer(i));
       	
       	// one last test at end
       	Ordinary key3 = new Ordinary();
       	m.put(key3, key3);
       	Ordinary key4 = new Ordinary();
       	m.put(key4, key4);

       	// 2 keys, plus 1000 in the loop, plus 2 more gives 1004.
       	if (m.size() == 1004) print("r"); 

       	// Make sure all the values are there
       	if (((Ordinary) m.get(key1)).equals(key1)) print("s");
       	if (((Ordinary) m.get(key2)).equals(key2)) print("t");
       	if (((Ordinary) m.get(key3)).equals(key3)) print("u");
       	if (((Ordinary) m.get(key4)).equals(key4)) print("v");

       	/* If you have a broken hash and you have two keys that hash to the same thing, 
       	 * you might get the wrong value if the get method does not always make sure the
       	 * key provided is a match for the key you found. In this code, all keys are 
       	 * hashing to a unique value so we can't prove that point.
       	 */
       	
       	if (((Ordinary) m.get(key1)).equals(key2)) print("%");
       	if (((Ordinary) m.get(key2)).equals(key1)) print("%");
       	if (((Ordinary) m.get(key3)).equals(key1)) print("%");
       	if (((Ordinary) m.get(key4)).equals(key1)) print("%");
       	
       	// After all that is happy, try removing
       	m.remove(key1);
       	m.remove(key2);
       	m.remove(key3);
       	
       	if (((Ordinary) m.get(key4)).equals(key4)) print("w");
       	// 1004 minus the 3 removed keys leaves 1001.
       	if (m.size() == 1001) print("x"); 

       	// Copy out the keys and the values
       	Object[] keys = m.keySet().toArray();
       	Object[] values = m.values().toArray();

       	print("y");

       	if (keys.length == 1001) print("z"); 
       	if (values.length == 1001) print(0); 
       	
       	// Removing through the key set removes from the map
       	m.keySet().remove(key4);
       	
       	if (m.size() == 1000) print(1);
       	
       	m.keySet().clear();
       	if (m.size() == 0) print(2);
       	
       	m.put("foo", "bar");
       	m.put("bar", "baz");
       	m.put("baz", "fizz");
       	
       	HashSet s = new HashSet();
       	s.add("foo");
       	
       	// keySet should pull the leaf of the hash properly
       	if (m.keySet().containsAll(s)) print(3);
       	s.add("baz");
       	if (m.keySet().containsAll(s)) print(4);
       	s.add("fizz");
       	if (!m.keySet().containsAll(s)) print(5);
       	
       	// Storing a null value still adds the key, so get returns null but containsKey returns
       	// true.
       	m.put("buzz", null);
       	
       	s.addAll(m.keySet());
       	
       	// The set held foo, baz and fizz; adding bar and buzz makes 5.
       	if (s.size() == 5) print(6);

       	if (m.get("baa") == null) print(7);
       	if (m.get("buzz") == null) print(8);
       	if (!m.containsKey("baa") && m.containsKey("buzz")) print(9);
       	
       	m.put("buzz", "exigy");
       	s.addAll(m.values());
       	if (s.contains("exigy")) print(".");
       	
       	
        println("");       	
	}
}
