/*
 * Contract for a sentence source that takes a callback, starts, stops and exposes its schedulable
 * thread.
 */
package ist.palcom.services.location.gps;

import ist.palcom.palcomthreads.PalcomPriorityThread;

public interface Gps {

	public void setCallback(GpsService callback);
	public void doStart();
	public void doStop();
	
	public PalcomPriorityThread getThread();
	
}
