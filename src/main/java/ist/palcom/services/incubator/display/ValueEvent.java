/*
 * Carries one display string from DisplayService to out-event listeners.
 */
package ist.palcom.services.incubator.display;

import ist.palcom.palcomthreads.Event;

public class ValueEvent extends Event {
	
	private String value;
	
	ValueEvent(String value) {
		this.value = value;
	}

	String getValue() {
		return value;
	}
}
