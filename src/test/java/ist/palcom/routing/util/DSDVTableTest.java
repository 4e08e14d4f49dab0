/*
 * Checks DSDVTable's choice of routes, where update takes a destination, a next hop, a hop count
 * and a sequence number. A newer sequence always replaces the route, a shorter route wins only at
 * the same sequence, a broken link needs a newer sequence, and merging a neighbour's table adds
 * one hop.
 */
package ist.palcom.routing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DSDVTableTest {

	@Test
	public void newerSequenceWinsEvenIfLonger() {
		DSDVTable t = new DSDVTable();
		t.update("D", "A", 1, 10);
		assertTrue(t.update("D", "B", 5, 12));
		assertEquals("B", t.getNextHop("D"));
		// The older sequence 10 is refused even though its route of 1 hop is shorter than the
		// current 5.
		assertFalse(t.update("D", "A", 1, 10));
		assertEquals("B", t.getNextHop("D"));
	}

	@Test
	public void shorterRouteWinsAtEqualSequence() {
		DSDVTable t = new DSDVTable();
		t.update("D", "A", 3, 10);
		assertTrue(t.update("D", "B", 2, 10));
		// At the same sequence an equal hop count, 2 against 2, is no gain, and 4 hops is worse.
		assertFalse(t.update("D", "C", 2, 10));
		assertFalse(t.update("D", "C", 4, 10));
		assertEquals("B", t.getNextHop("D"));
	}

	@Test
	public void brokenLinkNeedsANewerRoute() {
		DSDVTable t = new DSDVTable();
		t.update("D", "A", 2, 10);
		t.update("E", "B", 1, 4);
		// Only routes whose next hop is A are dropped; E through B stays.
		t.breakLink("A");
		assertNull(t.getNextHop("D"));
		assertEquals("B", t.getNextHop("E"));
		// After the break, a route with the old sequence 10 is refused; sequence 12 is taken.
		assertFalse(t.update("D", "C", 1, 10));
		assertNull(t.getNextHop("D"));
		assertTrue(t.update("D", "C", 3, 12));
		assertEquals("C", t.getNextHop("D"));
	}

	@Test
	public void mergeAdvertisedTableAddsOneHop() {
		DSDVTable n = new DSDVTable();
		n.update("X:device_1:2000", "X:device_1:2000", 0, 6);
		n.update("Local", "Local", 1, 8);
		n.update("Far", "Y", DSDVTable.INFINITY, 3);
		DSDVTable t = new DSDVTable();
		t.update("X:device_1:2000", "Other", 2, 6);
		// N is the neighbour the table came from and "Local" is left out. X:device_1:2000, 0 hops
		// at N, becomes 1 hop and beats Other's 2 hops at the same sequence 6.
		assertTrue(t.merge(DSDVTable.unmarshall(n.marshall()), "N", "Local"));
		assertEquals("N", t.getNextHop("X:device_1:2000"));
		assertNull(t.getNextHop("Local"));
		assertNull(t.getNextHop("Far"));
		// Entries are marshalled as destination, hops and sequence; Far is kept with 16 hops but,
		// as checked above, gives no next hop.
		assertEquals("X:device_1:2000,1,6;Far,16,3", t.marshall());
	}
}
