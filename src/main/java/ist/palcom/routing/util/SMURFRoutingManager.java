/*
 * Keeps three address lists of SMURFNode entries (direct neighbours, two-hop neighbours and MPR
 * nodes) and updates them from received SMURF advertisements. Once routing starts, a scheduled
 * thread repeatedly promotes one direct neighbour to MPR and broadcasts an update advertisement
 * built from these lists. The message handler and that thread read and change the same lists.
 * Entries are matched by URL equality, not by object identity.
 */
package ist.palcom.routing.util;

import ist.palcom.collections.LinkedList;
import ist.palcom.mal.MediaManager;
import ist.palcom.mal.Message;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.messages.AbstractRoutingMessage;
import ist.palcom.routing.util.messages.SMURFFullAdvertisement;
import ist.palcom.routing.util.messages.SMURFUpdateAdvertisement;

public class SMURFRoutingManager extends AbstractRoutingManager{
	
	private LinkedList oneHopNeighbours = new LinkedList();
	private LinkedList twoHopNeighbours = new LinkedList();
	private LinkedList MPRNodes = new LinkedList();
	private LinkedList nodesLostSinceLastAnnouncement = new LinkedList();
	/**
	 * Sent unchanged as a string in every advertisement.
	 */
	private int reluctance = 10;
	/**
	 * Incremented before each broadcast, so the first advertisement carries "1".
	 */
	private int sequence = 0;
	/**
	 * Created only by startRouting, so it stays null until routing starts; stop checks for that.
	 */
	private MPRconstructorAndAnnouncer MPRconstructor;
	
	public SMURFRoutingManager(PalcomScheduler scheduler,
			MediaManager manager, RoutingPubSubManager pubSubManager,
			URN deviceURN) {
		super(scheduler, manager, pubSubManager, deviceURN);
	}

	/**
	 * Registers the sender as a direct neighbour first, then applies the advertised lists. In an
	 * update, the lost nodes are removed after the additions. So an address that is both
	 * advertised and lost ends up in none of the three lists.
	 */
	@Override
	protected void handleRoutingMessage(AbstractRoutingMessage message) {
		/*if the sending node is not in the neighbour list already, it is a good
		 * time to fill it in.*/
		if(this.findeNode(message.getSenderURL(), this.oneHopNeighbours)==null){
			this.oneHopNeighbours.insertLast(new SMURFNode(message.getSenderURL()));
		}
		
		//Test what kind of an advertisement was recieved 
		if(message instanceof SMURFFullAdvertisement){
			SMURFFullAdvertisement adMessage = (SMURFFullAdvertisement) message;
			this.updateTwoHopNeighbours(adMessage.getOneHopNeighbours());
			this.updateMPRs(adMessage.getMPRs());
			
		}
		if(message instanceof SMURFUpdateAdvertisement){
			SMURFUpdateAdvertisement adMessage = (SMURFUpdateAdvertisement) message;
			this.updateTwoHopNeighbours(adMessage.getOneHopNeighbours());
			this.updateMPRs(adMessage.getMPRs());
			this.removeOneHopNeighbours(adMessage.getLost());
			this.removeTwoHopNeighbours(adMessage.getLost());
			this.removeMPRs(adMessage.getLost());
			
		}
		
	}

	public void send(Message message, URL UID){
	}

	@Override
	protected void startRouting() {
		this.MPRconstructor = new MPRconstructorAndAnnouncer();
		this.scheduler.scheduleThread(this.MPRconstructor);

	}

	@Override
	public boolean send(Message message, URN senderURN, Selector senderSelector,
			URN receiverURN, Selector receiverSelector) {
		return false;
	}

	public void stop() {
		if (MPRconstructor != null) {
			MPRconstructor.stop();
		}
		super.stop();
	}

	/**
	 * Adds each given address to the MPR list once, then drops it from the direct and two-hop
	 * lists. Matches are gathered into separate lists and removed only after the loop ends.
	 */
	private void updateMPRs(LinkedList nodesToAdd){
		LinkedList oneHopNeighboursToRemove = new LinkedList();
		LinkedList twoHopNeighboursToRemove = new LinkedList();
		SMURFNode node2insert = (SMURFNode) nodesToAdd.getFirst();
		
		while (node2insert != null) {
			//Look for it in the oneHopNeighbours
			if(this.findeNode(node2insert.getAddress(), this.oneHopNeighbours)!=null){
				// A fresh SMURFNode is stored because each node carries its own next link.
				// removeOneHopNeighbours later matches it by address.
				oneHopNeighboursToRemove.insertFirst(new SMURFNode(node2insert.getAddress()));
				
			}
			if(this.findeNode(node2insert.getAddress(), this.twoHopNeighbours)!=null){
				twoHopNeighboursToRemove.insertFirst(new SMURFNode(node2insert.getAddress()));
			}
			if(this.findeNode(node2insert.getAddress(), this.MPRNodes)==null){
				this.MPRNodes.insertLast(new SMURFNode(node2insert.getAddress()));
			}
			node2insert = (SMURFNode) node2insert.getNext();
		}
		this.removeOneHopNeighbours(oneHopNeighboursToRemove);
		this.removeTwoHopNeighbours(twoHopNeighboursToRemove);
	}
	
	
	/**
	 * Adds only addresses absent from all three lists, so repeated advertisements create no
	 * duplicates.
	 */
	private void updateTwoHopNeighbours(LinkedList nodesToAdd){
		SMURFNode node2insert = (SMURFNode) nodesToAdd.getFirst();
		while(node2insert!=null){
			if(this.findeNode(node2insert.getAddress() , this.oneHopNeighbours)==null&&
					this.findeNode(node2insert.getAddress(), this.MPRNodes)==null &&
					this.findeNode(node2insert.getAddress(), this.twoHopNeighbours)==null){
				
				this.twoHopNeighbours.insertLast(new SMURFNode(node2insert.getAddress()));
				
			}
			node2insert = (SMURFNode) node2insert.getNext();
		}
	}
	
	/*
	 * Remove all nodes provided in the list from the MPR list if such a node exists.
	 * 
	 * @param nodesToRemove - Contains all the nodes that should be removed from the MPR list
	 * 
	 */
	private void removeMPRs(LinkedList nodesToRemove){
		SMURFNode node2remove = (SMURFNode) nodesToRemove.getFirst();
		while(node2remove!=null){
			this.removeNode(node2remove, this.MPRNodes);
			node2remove = (SMURFNode) node2remove.getNext();
		}
	}
	
	private void removeTwoHopNeighbours(LinkedList nodesToRemove){
		SMURFNode node2remove = (SMURFNode) nodesToRemove.getFirst();
		while(node2remove!=null){
			this.removeNode(node2remove, this.twoHopNeighbours);
			node2remove = (SMURFNode) node2remove.getNext();
		}
	}
	
	/**
	 * Moves each address out of the two-hop list. It is added as a direct neighbour unless it is
	 * already one or is an MPR.
	 */
	private void updateOneHopNeighbours(LinkedList nodesToAdd){
		SMURFNode node2insert = (SMURFNode) nodesToAdd.getFirst();
		while(node2insert!=null){
			SMURFNode node2remove;
			if( (node2remove = this.findeNode(node2insert.getAddress(), this.twoHopNeighbours)) !=null){
				this.removeNode(node2remove, this.twoHopNeighbours);
			}
			if(this.findeNode(node2insert.getAddress(), this.MPRNodes)==null &&
					this.findeNode(node2insert.getAddress(), this.oneHopNeighbours)==null){
				this.oneHopNeighbours.insertLast(node2insert);
			}
			node2insert = (SMURFNode) node2insert.getNext();
		}
	}
	
	private void removeOneHopNeighbours(LinkedList nodesToRemove){
		SMURFNode node2remove = (SMURFNode) nodesToRemove.getFirst();
		while(node2remove!=null){
			this.removeNode(node2remove, this.oneHopNeighbours);
			node2remove = (SMURFNode) node2remove.getNext();
		}
	}
	
	
	/**
	 * Looks the entry up by address, so the node passed in need not be the instance held in the
	 * list. An address that is not found leaves the list unchanged.
	 */
	private void removeNode(SMURFNode node, LinkedList list){
		SMURFNode node2remove = this.findeNode(node.getAddress(), list);
		if(node2remove!=null){
			list.remove(node2remove);
		}
	}
	
	/**
	 * Linear scan that returns the first entry whose address equals the given URL, or null if none
	 * does.
	 */
	private SMURFNode findeNode(URL address, LinkedList list){
		SMURFNode node = (SMURFNode) list.getFirst();
		while(node!=null){
			if(node.getAddress().equals(address)){
				return node;
			}
			node = (SMURFNode) node.getNext();
		}
		return null;
	}
	
	private class MPRconstructorAndAnnouncer extends PalcomPriorityThread{
		
		private SMURFNode MPR = null;
		private boolean shutDown=false;
		
		public void stop(){
			this.shutDown=true;
		}
		
		/**
		 * Each pass picks an MPR, then broadcasts and waits for the timer. shutDown is checked
		 * only at the top of the loop, so stop takes effect after the current wait ends.
		 */
		public void run(){
			while(shutDown== false){
				//look for a node which acts as a MPR where the number of outgoing
				//connections are the highest
				if(!oneHopNeighbours.isEmpty()&&!twoHopNeighbours.isEmpty()){
					SMURFNode node = (SMURFNode) oneHopNeighbours.getFirst();
					while(node!=null){
						// MPR keeps its value across passes, so a neighbour replaces it only with
						// strictly more neighbours. With neighbour counts 3, 5 and 5, the first
						// node with 5 wins.
						if((MPR==null||node.getNeighbours().getSize()
								>MPR.getNeighbours().getSize())){
							if(findeNode(node.getAddress(), MPRNodes)==null){
								MPR=node;
							}
						}
						node = (SMURFNode) node.getNext();
					}
					// The chosen node may already be an MPR from an earlier pass, so it is added
					// only if absent.
					if(MPR!=null && findeNode(MPR.getAddress(), MPRNodes)==null){
						MPRNodes.insertLast(new SMURFNode(MPR.getAddress()));
					}
				}
				sequence++;
				//create update message and send it...
				SMURFUpdateAdvertisement advertisement = 
					new SMURFUpdateAdvertisement(
							Integer.toString(sequence),
							Integer.toString(reluctance),
							"c",
							oneHopNeighbours,
							MPRNodes,
							nodesLostSinceLastAnnouncement);
				manager.sendBroadcast(advertisement);
				
				//Set timer
				this.enablePeriodicEvents(100);
				//Wait for timer
				this.waitEvent();
			}
		}
		
		
	}
	
	
}
