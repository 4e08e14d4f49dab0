package ist.palcom.debugging;

/**
 * Prints debug messages whose level bit is set in the mask given by the system property
 * palcom.debug (0, nothing, when unset).
 */
public class DebugDispatcher {

	/**
	 * Read once when the class loads; palcom.debug=3 prints levels 1 and 2, and a non-number gives
	 * 0.
	 */
	private static int mask = Integer.getInteger("palcom.debug", 0).intValue();

	public static void debug(String msg, int level) {
		if ((mask & level) != 0) {
			System.err.println(msg);
		}
	}
}
