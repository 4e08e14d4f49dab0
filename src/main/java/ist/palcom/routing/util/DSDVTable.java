package ist.palcom.routing.util;

import java.util.ArrayList;

/**
 * The routing table of destination-sequenced distance vector routing. Each destination has one
 * route: the next hop to send through, the number of hops and the sequence number that the
 * destination itself gave out (even; a broken route carries the next odd number).
 * <p>
 * Wire form (DSDVTable.marshall) is "destination,metric,sequence" per route, routes separated by
 * ';'. It holds no spaces, since DSDVUpdateMessage splits its fields at spaces.
 */
public class DSDVTable {

	/**
	 * The metric of a broken route.
	 */
	public static final int INFINITY = 16;

	private ArrayList routes = new ArrayList();

	/**
	 * Offers a route. It is taken when the destination is new, when its sequence number is newer,
	 * or when the sequence number is the same and the route is shorter.
	 * 
	 * @return true if the table changed
	 */
	public boolean update(String destination, String nextHop, int metric, int sequence) {
		Route route = getRoute(destination);
		if (route == null) {
			route = new Route();
			route.destination = destination;
			routes.add(route);
		} else if (sequence < route.sequence || (sequence == route.sequence && metric >= route.metric)) {
			return false;
		}
		route.nextHop = nextHop;
		route.metric = metric;
		route.sequence = sequence;
		return true;
	}

	/**
	 * Takes in the table that a neighbour advertised: every route becomes one hop longer and goes
	 * through the neighbour. Routes to the local device are left out.
	 * 
	 * @return true if the table changed
	 */
	public boolean merge(DSDVTable advertised, String neighbour, String localDestination) {
		boolean changed = false;
		for (int i = 0; i < advertised.routes.size(); i++) {
			Route r = (Route) advertised.routes.get(i);
			if (!r.destination.equals(localDestination)) {
				// The metric is capped, so a neighbour's broken route stays at 16 instead of 17. A
				// metric of 3 becomes 4.
				changed |= update(r.destination, neighbour, Math.min(r.metric + 1, INFINITY), r.sequence);
			}
		}
		return changed;
	}

	/**
	 * The link to a neighbour is broken: every route through it gets an infinite metric and the
	 * next (odd) sequence number, so that only a newer route from the destination replaces it.
	 */
	public void breakLink(String nextHop) {
		for (int i = 0; i < routes.size(); i++) {
			Route r = (Route) routes.get(i);
			// Only unbroken routes are changed, so a second break does not raise the sequence
			// again. Example: seq 4, metric 2 becomes seq 5, metric 16, which the destination's
			// own next seq 6 replaces.
			if (nextHop.equals(r.nextHop) && r.metric < INFINITY) {
				r.metric = INFINITY;
				r.sequence++;
			}
		}
	}

	/**
	 * @return the next hop towards the destination, or null if there is no unbroken route
	 */
	public String getNextHop(String destination) {
		Route r = getRoute(destination);
		// A broken route stays in the table but counts as no route.
		if (r == null || r.metric >= INFINITY) {
			return null;
		}
		return r.nextHop;
	}

	public String marshall() {
		String s = "";
		for (int i = 0; i < routes.size(); i++) {
			Route r = (Route) routes.get(i);
			// Example: "a,0,4;b,1,6".
			s += (i > 0 ? ";" : "") + r.destination + "," + r.metric + "," + r.sequence;
		}
		return s;
	}

	public static DSDVTable unmarshall(String marshalled) {
		DSDVTable table = new DSDVTable();
		int start = 0;
		while (start < marshalled.length()) {
			int end = marshalled.indexOf(';', start);
			if (end < 0) {
				end = marshalled.length();
			}
			String route = marshalled.substring(start, end);
			// Splits at the last two commas, so "x,y,1,2" gives destination "x,y". An empty string
			// gives an empty table.
			int c2 = route.lastIndexOf(',');
			int c1 = route.lastIndexOf(',', c2 - 1);
			// The next hop is null here until merge sets the neighbour. Duplicate destinations
			// follow update's rules. A bad number throws NumberFormatException.
			table.update(route.substring(0, c1), null, Integer.parseInt(route.substring(c1 + 1, c2)),
					Integer.parseInt(route.substring(c2 + 1)));
			start = end + 1;
		}
		return table;
	}

	private Route getRoute(String destination) {
		for (int i = 0; i < routes.size(); i++) {
			Route r = (Route) routes.get(i);
			if (r.destination.equals(destination)) {
				return r;
			}
		}
		return null;
	}

	private static class Route {
		String destination;
		String nextHop;
		int metric;
		int sequence;
	}
}
