/*
 * Stand-in for net.ponder2.Result of the Ponder2 policy engine (not served by any package
 * registry): collects the errors a managed object reports while it executes a command.
 */
package net.ponder2;

import java.util.ArrayList;
import java.util.List;

public class Result {

	private List errors = new ArrayList();

	public void error(String message) {
		errors.add(message);
		System.err.println(message);
	}
}
