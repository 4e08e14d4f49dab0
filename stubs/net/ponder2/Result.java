/*
 * Stand-in for net.ponder2.Result of the Ponder2 policy engine (not served by any package
 * registry): reports the errors a managed object meets while it executes a command.
 */
package net.ponder2;

public class Result {

	public void error(String message) {
		System.err.println(message);
	}
}
