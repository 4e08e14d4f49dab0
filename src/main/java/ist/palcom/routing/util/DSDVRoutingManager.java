package ist.palcom.routing.util;

import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;
import ist.palcom.routing.util.messages.DSDVRoutingMessage;
import ist.palcom.routing.util.messages.DSDVUpdateMessage;

/**
 * Destination-sequenced distance vector routing. Every UPDATE_PERIOD the manager broadcasts its
 * table (DSDVUpdateMessage) with a new even sequence number for itself, and takes in the tables
 * of its neighbours. A message to a device travels wrapped in a DSDVRoutingMessage from next hop
 * to next hop until it reaches the device, which hands the inner message on. A next hop that the
 * media manager can no longer reach breaks the routes through it.
 */
public class DSDVRoutingManager extends AbstractRoutingManager {

	private static final long UPDATE_PERIOD = 1000;

	private static final Selector DSDV_SELECTOR = new Selector("dsdv");

	private DSDVTable table = new DSDVTable();

	private String localDestination;

	private int sequence = 0;

	private PalcomThread updateThread;

	public DSDVRoutingManager(PalcomScheduler scheduler, MediaManager manager,
			RoutingPubSubManager pubSubManager, URN deviceURN) {
		super(scheduler, manager, pubSubManager, deviceURN);
		localDestination = deviceURN.getDevicePart();
	}

	protected void startRouting() {
		updateThread = new PalcomPriorityThread() {
			public void run() {
				// Periodic events wake waitEvent, so the loop broadcasts about once per
				// UPDATE_PERIOD. The first broadcast goes out at once.
				enablePeriodicEvents(UPDATE_PERIOD);
				while (true) {
					// Steps of 2 keep this device's own numbers even (2, 4, 6, ...), leaving odd
					// ones for DSDVTable.breakLink. Each new number is higher, so update always
					// takes the metric-0 route to itself.
					sequence += 2;
					table.update(localDestination, localDestination, 0, sequence);
					sendBroadcast(new DSDVUpdateMessage(deviceURN, DSDV_SELECTOR, table));
					waitEvent();
				}
			}
		};
		scheduler.scheduleThread(updateThread);
	}

	protected void handleRoutingMessage(AbstractRoutingMessage message) {
		if (message instanceof DSDVUpdateMessage) {
			DSDVUpdateMessage update = (DSDVUpdateMessage) message;
			// This device's own update, if heard, is ignored. Otherwise routes would be merged
			// with this device as their next hop.
			if (!localDestination.equals(update.getDSDVSenderURN().getDevicePart())) {
				table.merge(update.getUpdateDSDVTable(), update.getSenderDeviceID(), localDestination);
			}
		} else if (message instanceof DSDVRoutingMessage) {
			DSDVRoutingMessage routed = (DSDVRoutingMessage) message;
			if (localDestination.equals(routed.getReceiverServiceURN().getDevicePart())) {
				Message inner = routed.getMessage();
				// The sender becomes the device that first wrapped the message, not the last hop
				// that passed it on.
				inner.setSenderDeviceID(routed.getDSDVSenderURN().getDevicePart());
				inner.setReceiverDeviceID(localDestination);
				deliver(inner);
			} else {
				forward(routed);
			}
		}
	}

	/**
	 * @see ist.palcom.routing.RoutingManager#send(ist.palcom.mal.Message, ist.palcom.resource.descriptor.URN, ist.palcom.resource.descriptor.Selector, ist.palcom.resource.descriptor.URN, ist.palcom.resource.descriptor.Selector)
	 */
	public boolean send(Message message, URN senderURNpath, Selector senderSelector,
			URN receiverURNpath, Selector receiverSelector) {
		// The sender is always this device, whatever senderURNpath says. Only the receiver's
		// device part chooses the route.
		return forward(new DSDVRoutingMessage(message, deviceURN, senderSelector, receiverURNpath, receiverSelector));
	}

	/**
	 * Routes the message to the device.
	 */
	public boolean send(Message message, String receiverDeviceID) {
		return forward(new DSDVRoutingMessage(message, deviceURN, DSDV_SELECTOR, new URN(receiverDeviceID), DSDV_SELECTOR));
	}

	/**
	 * Sends the message on to the next hop towards its receiver.
	 * 
	 * @return false if there is no route or the next hop could not be reached
	 */
	private boolean forward(DSDVRoutingMessage message) {
		String nextHop = table.getNextHop(message.getReceiverServiceURN().getDevicePart());
		if (nextHop == null) {
			return false;
		}
		if (super.send(message, nextHop)) {
			return true;
		}
		// A failed send breaks every route through that hop. Later sends then fail at once until a
		// newer update arrives.
		table.breakLink(nextHop);
		return false;
	}

	public void stop() {
		// Null when stop comes before startRouting has run.
		if (updateThread != null) {
			updateThread.terminate();
		}
		super.stop();
	}
}
