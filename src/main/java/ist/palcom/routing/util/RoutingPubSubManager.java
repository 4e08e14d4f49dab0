package ist.palcom.routing.util;

import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.pubsub.PubSubManager;
import ist.palcom.routing.RoutingManager;

/**
 * The publish-subscribe manager of a routing manager. It sits directly on the media manager, below
 * any communication manager, and publishes through it.
 */
public class RoutingPubSubManager extends PubSubManager {

	private final MediaManager mediaManager;

	public RoutingPubSubManager(PalcomScheduler scheduler, MediaManager mediaManager) {
		super(scheduler, (RoutingManager) null);
		this.mediaManager = mediaManager;
	}

	public void publish(String topic, Message message) {
		// header type 80 marks a topic-based header
		message.insertHeaderNodeFirst(new MessageHeaderNode((byte) 80, new String[] { topic }));
		mediaManager.sendBroadcast(message);
	}
}
