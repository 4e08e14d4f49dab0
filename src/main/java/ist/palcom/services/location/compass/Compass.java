package ist.palcom.services.location.compass;

import ist.palcom.hgraph.IHgraphNode;

/**
 * This is the generic interface for compasses.
 * 
 *
 */
public interface Compass extends IHgraphNode {

	/**
	 * doStart and doStop are invoked by CompassHandler for "cmd_start" and "cmd_stop".
	 */
	void doStart();
	void doStop();
}
