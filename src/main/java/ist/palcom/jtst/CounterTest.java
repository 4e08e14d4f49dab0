package ist.palcom.jtst;

/**
 * Test case that prints the alphabet in pieces.
 */

public class CounterTest extends Test {
	public String name() {return "Counter";}

    public void run() {
        // This is the smallest test: it prints the whole line in three pieces.
        startLine();
        print("a");
        print("bcdefghi");
        println("jklmnopqrstuvwxyz0123456789.");
    }
}
