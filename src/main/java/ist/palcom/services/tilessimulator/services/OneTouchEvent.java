/*
 * An event type with no fields; only its class carries meaning.
 */
package ist.palcom.services.tilessimulator.services;

import ist.palcom.palcomthreads.Event;

public class OneTouchEvent extends Event{
}
