package ist.palcom.routing.util;

import ist.palcom.mal.MediaManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.pubsub.PubSubManager;
import ist.palcom.routing.RoutingManager;

/**
 * The publish-subscribe manager of a routing manager. It sits directly on the media manager, below
 * any communication manager.
 */
public class RoutingPubSubManager extends PubSubManager {

	public RoutingPubSubManager(PalcomScheduler scheduler, MediaManager mediaManager) {
		// The cast picks the constructor that takes a RoutingManager, and passes none.
		super(scheduler, (RoutingManager) null);
	}
}
