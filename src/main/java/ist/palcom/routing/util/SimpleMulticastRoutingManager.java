package ist.palcom.routing.util;

import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;

import java.util.ArrayList;

/**
 * This simple MulticastRouting manager implements the signature for the 
 * routing manager and a simple way of sending message over all interfaces.
 * There is no interest for the manager to know the if his message has 
 * reached his target.
 */
public class SimpleMulticastRoutingManager extends AbstractRoutingManager{

	private MediaManager mediaManager;
	private ReceiverThread receiverThread;
	private URL receivingURL;
	private ArrayList receivers = new ArrayList();

	public SimpleMulticastRoutingManager(
			PalcomScheduler scheduler,
			MediaManager mediaManager, 
			RoutingPubSubManager pubSubManager, 
			URN deviceURN) {
		super(scheduler, mediaManager, pubSubManager, deviceURN);
		
		this.mediaManager=mediaManager;
		
		this.scheduler= scheduler;
		
	}

	public boolean send(Message message, URN senderURN,
			Selector senderSelector, URN receiverURN,
			Selector receiverSelector) {
		return false;
	}

	/**
	 * Goes out on all interfaces with no check that it arrived.
	 */
	public void send(Message message){
		this.manager.sendBroadcast(message);
		
	}
	
	/**
	 * Duplicates are allowed; a thread added twice gets every event twice.
	 */
	private void addMessageReceiver(PalcomThread receiver){
		this.receivers.add(receiver);
	}
	
	/**
	 * Removes only the first entry that is the same object (==); does nothing if the thread is not
	 * registered.
	 */
	private void removeMessageReceiver(PalcomThread receiver){
		int index = 0;
		while(index < this.receivers.size()){
			if(this.receivers.get(index)==receiver){
				break;
			}
			index++;
		}
		if(index < this.receivers.size()){
			this.receivers.remove(index);
		}
	}
	
	private class ReceiverThread extends PalcomPriorityThread{
		
		public void run(){
			MessageEvent event = null;
			Message message = null;
			
			while(true){
				
				// Blocks until an event arrives; any event that is not a MessageEvent throws a
				// ClassCastException here and ends this thread.
				event = (MessageEvent) this.waitEvent();
				message = event.getMessage();

				//broadcast on all interfaces 
				manager.sendBroadcast(message);
				
				//distribute event to all registered threads
				for(int i = 0; i < receivers.size(); i++){
					((PalcomThread)receivers.get(i)).putEvent(event);
				}
				
			}

		
		}
		
	}

	protected void handleRoutingMessage(AbstractRoutingMessage message) {
		
	}

	protected void startRouting() {
		
	}
	
	
}
