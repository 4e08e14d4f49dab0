/*
 * Starts a DSDV routing stack on one scheduler with a fixed URN and hands incoming point-to-point
 * messages to a thread that pulls each payload out of the message bytes.
 */
package ist.palcom.routing.test;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.mal.udp.UDPMediaManager;
import ist.palcom.messaging.PointToPointManager;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.AbstractRoutingManager;
import ist.palcom.routing.util.DSDVRoutingManager;
import ist.palcom.routing.util.RoutingPubSubManager;

public class DSDVRoutingSimpleTest {

	public static void main(String[] args) {
		DSDVRoutingSimpleTest test = new DSDVRoutingSimpleTest();
		test.testSimpleRouting();
		System.out.println();
	}

	public void testSimpleRouting() {
		System.out.println("--- testSimpleRouting ---");

		final PalcomScheduler scheduler = new PalcomScheduler();

		PalcomThread t = new PalcomPriorityThread() {
			@Override
			public void run() {

				MediaManager mediaManager = new UDPMediaManager(scheduler, null);

				URN receiverURN = new URN("urn:palcom://blabla");

				AbstractRoutingManager routingManager = new DSDVRoutingManager(scheduler, mediaManager, new RoutingPubSubManager(scheduler, mediaManager), receiverURN);
				CommunicationManager comManager = new CommunicationManager(scheduler, routingManager);
				PointToPointManager pointToPointManager = new PointToPointManager(comManager);

				// The message thread is scheduled and then registered with the point-to-point
				// manager as the receiver of incoming messages.
				PalcomPriorityThread p = new MessageThread();
				scheduler.scheduleThread(p);
				pointToPointManager.startReceiving2(p);

			}

		};

		scheduler.scheduleThread(t);

		System.out.println("Scheduler started");
		scheduler.run();
	}


	private class MessageThread extends PalcomPriorityThread {
		MessageThread() {}

		@Override
		public void run() {
			while (true) {
				// Each event is cast to MessageEvent, so only message events may be delivered to
				// this thread.
				MessageEvent event = (MessageEvent) waitEvent();
				Message msg = event.getMessage();

				byte[] receivedData = new byte[msg.getTotalLength()];
				msg.write(receivedData, 0);

				String data = "";

				// The payload sits at the end of the written bytes, so it starts at total length
				// minus data length. For example, a total of 20 with 8 data bytes gives offset 12,
				// and the loop copies indexes 12 to 19, each byte widened to a char.
				int offset = msg.getTotalLength() - msg.getDataLength();
				for (int i = offset; i < receivedData.length; i++) {
					data += (char)receivedData[i];
				}

			}
		}

	}

}
