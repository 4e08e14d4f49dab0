package ist.palcom.routing;

import ist.palcom.collections.LinkedList;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Routing Manager
 */
public abstract class AbstractRoutingManager2 implements RoutingManager {

	/**
	 * rebuildChopped always stores incoming parts in this handler, whichever handler instance it
	 * is called on. stop() and unregisterDevice() clear only this one.
	 */
	private ChoppedMessageHandler choppedMessageHandler = new ChoppedMessageHandler();

	/**
	 * @see RoutingManager#stopReceiving(ist.palcom.palcomthreads.PalcomThread)
	 */
	public abstract void stopReceiving(PalcomThread receiver);

	/**
	 * @see RoutingManager#stopReceiving(ist.palcom.resource.descriptor.Selector)
	 */
	public abstract void stopReceiving(Selector receiver);

	/**
	 * @see RoutingManager#send(ist.palcom.mal.Message, ist.palcom.resource.descriptor.URN, ist.palcom.resource.descriptor.Selector, ist.palcom.resource.descriptor.URN, ist.palcom.resource.descriptor.Selector)
	 */
	public abstract boolean send(Message message, URN senderURNpath, Selector senderSelector, URN receiverURNpath, Selector receiverSelector);
	
	public abstract boolean send(Message message, String receiverDeviceID);

	/**
	 * @see RoutingManager#stop()
	 */
	public void stop() {
		choppedMessageHandler.clear();
	}

	/**
	 * @see RoutingManager#unregisterDevice(java.lang.String)
	 */
	public void unregisterDevice(String deviceID) {
		choppedMessageHandler.removeAllMessagesFromSender(deviceID);
	}

	/**
	 * @see RoutingManager#addErrorHandler(ist.palcom.palcomthreads.PalcomThread)
	 */
	public abstract void addErrorHandler(PalcomThread thread);

	/**
	 * @see RoutingManager#setLocalDeviceCache(java.lang.String)
	 */
	public abstract void setLocalDeviceCache(String localDeviceCache);

	/**
	 * @see RoutingManager#getLocalDeviceCache()
	 */
	public abstract String getLocalDeviceCache();

	/**
	 * @see RoutingManager#setLocalDeviceID(java.lang.String)
	 */
	public abstract void setLocalDeviceID(String localDeviceID);

	/**
	 * @see RoutingManager#setLocalStatusFlag(byte)
	 */
	public abstract void setLocalStatusFlag(byte flag);

	/**
	 * @see RoutingManager#setLocalDiscoveryVersion(java.lang.String)
	 */
	public abstract void setLocalDiscoveryVersion(String localVersion);

	/**
	 * @see RoutingManager#setDiscoverySelector(ist.palcom.resource.descriptor.Selector)
	 */
	public abstract void setDiscoverySelector(Selector selector);

	/**
	 * @see RoutingManager#sendBroadcast(ist.palcom.mal.Message)
	 */
	public abstract void sendBroadcast(Message msg);

	/**
	 * @see RoutingManager#sendHeartAttack()
	 */
	public abstract void sendHeartAttack();

	/**
	 * @see RoutingManager#registerAsListener(ist.palcom.palcomthreads.PalcomThread)
	 */
	public abstract void registerAsListener(PalcomThread thread);

	/**
	 * @see RoutingManager#registerForHeartBeats(ist.palcom.palcomthreads.PalcomThread)
	 */
	public abstract void registerForHeartBeats(PalcomThread thread);

	/**
	 * @see RoutingManager#sendHeartBeat(boolean)
	 */
	public abstract void sendHeartBeat(boolean isHeartBeatAck);

	/**
	 * @return the choppedMessageHandler
	 */
	public ChoppedMessageHandler getChoppedMessageHandler() {
		return choppedMessageHandler;
	}

	/**
	 * Adjust a rawdata message to a real message of the proper type
	 * 
	 * @param msg the raw data message
	 * @return the message adjusted
	 */
	protected Message adjustMessageRawData(Message msg) {
		Message adjustedMessage;
		
		// A type of -1 yields a default Message with no parts; only the sender device ID is
		// carried over.
		if (msg.getType() == -1) {
			adjustedMessage = new Message();
		} else {
			
			// Type 100 keeps its data as one block. Other types are rebuilt part by part in the
			// same order.
			if (msg.getType() == 100) {
				adjustedMessage = new Message(msg.getType(), msg.getData());
			} else {
				adjustedMessage = new Message(msg.getType());
				for (int k = 0; k < msg.getNumberOfParts(); k++) {
					adjustedMessage.addPart(msg.getPart(k));
				}
			}
		}
		
		adjustedMessage.setSenderDeviceID(msg.getSenderDeviceID());
		
		return adjustedMessage;
	}

	/**
	 * A handler for incoming chopped messages
	 */
	protected class ChoppedMessageHandler {

		/**
		 * The three lists are parallel: one index describes one message being reassembled, so
		 * every add or remove must touch all three.
		 */
		private ArrayList messageData; //the messagedata
		private ArrayList messageSenderKey; //the message identifier
		private ArrayList previousPart; // the previous part received
		/**
		 * Stays 0 until clear() sets it to 1, so chop IDs start at "m0" on a new handler.
		 */
		private int messageID; //message identifier

		/**
		 * Create a new chopped messagehandler
		 */
		ChoppedMessageHandler() {
			messageSenderKey = new ArrayList();
			messageData = new ArrayList();
			previousPart = new ArrayList();
		}

		/**
		 * clear information about all choppedmessages
		 */
		void clear() {
			messageSenderKey.clear();
			messageData.clear();
			previousPart.clear();
			messageID = 1;
		}

		/**
		 * get the index of a message
		 * 
		 * @param key the key to use in search
		 * @return -1 if not found otherwise the index of the message
		 */
		private int getIndexOf(String key) {
			// Linear search with equals(); returns -1 when the key is absent, including on an
			// empty list.
			int i = 0;
			while (i < messageSenderKey.size() && !messageSenderKey.get(i).equals(key)) {
				i++;
			}

			if (i == messageSenderKey.size()) {
				return -1;
			}
			return i;
		}

		/**
		 * Set the first message part
		 * 
		 * @param msgID the message identifier
		 * @param senderID the sender
		 * @param msg the messagedata
		 */
		private void setFirstMessagePart(String msgID, String senderID, byte[] msg) {
			// The key joins message ID and sender, e.g. "m3" from sender "X" gives "m3/X", so
			// equal IDs from different senders stay apart.
			String searchString = msgID + "/" + senderID;
			int i = getIndexOf(searchString);

			// A repeated first part restarts the entry and drops any data gathered so far.
			if (i == -1) {
				messageSenderKey.add(searchString);
				messageData.add(msg);
				previousPart.add(new Integer(1));
			} else {
				messageData.set(i, msg);
				previousPart.set(i, new Integer(1));
			}

		}

		/**
		 * fill in the value of a message part intermediate
		 * 
		 * @param msgID the message identifier	
		 * @param senderID the sender
		 * @param msg the messagedata
		 * @param part the part to fill in
		 */
		private void setMessagePart(String msgID, String senderID, byte[] msg, int part) {
			String searchString = msgID + "/" + senderID;
			int i = getIndexOf(searchString);

			// Parts whose first part was never stored, or was already discarded, are silently
			// ignored.
			if (i != -1) {
				// Parts must arrive strictly in order. A gap or a repeat drops the whole message,
				// and later parts then hit the ignore case above.
				if (((Integer) previousPart.get(i)).intValue() + 1 == part) {
					byte currentMessage[] = (byte[]) messageData.get(i);
					// Each part grows the buffer by copying, e.g. 100 bytes held plus 60 new gives
					// a 160-byte array.
					byte newMessage[] = new byte[currentMessage.length + msg.length];
					System.arraycopy(currentMessage, 0, newMessage, 0, currentMessage.length);
					System.arraycopy(msg, 0, newMessage, currentMessage.length, msg.length);
					messageData.set(i, newMessage);
					previousPart.set(i, new Integer(part));
				} else {
					// something is wrong, so just discard.
					messageSenderKey.remove(i);
					messageData.remove(i);
					previousPart.remove(i);
				}
			}

		}

		/**
		 * Sets the value for the last part of a message
		 * @param msgID the message identifier
		 * @param senderID the sender 
		 * @param msg the messagedata
		 * @param part the number of the last part
		 * @return the last message part object
		 */
		private Message setLastMessagePart(String msgID, String senderID, Message msg, int part) {
			String searchString = msgID + "/" + senderID;
			int i = getIndexOf(searchString);

			// A last part that does not follow directly discards the entry. An unknown key also
			// ends in null.
			if (i != -1 && ((Integer) previousPart.get(i)).intValue() + 1 != part) {
				// something is wrong, so just discard.
				removeReceiver(msgID, senderID);
			} else if (i != -1) {

				byte currentMessage[] = (byte[]) messageData.get(i);
				byte newMessage[] = new byte[currentMessage.length + msg.getDataLength()];
				System.arraycopy(currentMessage, 0, newMessage, 0, currentMessage.length);
				System.arraycopy(msg.getData(), 0, newMessage, currentMessage.length, msg.getDataLength());
				// The joined bytes are parsed as one complete message. Headers, selectors and
				// sender then come from the last part, whose chop header was already removed.
				Message tempMsg = Message.parse(newMessage, 0, newMessage.length);
				tempMsg.setHeaderNodes(msg.getHeaderNodes());
				tempMsg.setReceiverSelector(msg.getReceiverSelector());
				tempMsg.setSenderSelector(msg.getSenderSelector());
				tempMsg.setSenderDeviceID(msg.getSenderDeviceID());

				// The entry is dropped only after a successful rebuild, so the key can be reused.
				messageSenderKey.remove(i);
				messageData.remove(i);
				previousPart.remove(i);

				return tempMsg;
			}

			return null;
		}

		/**
		 *remove a receiver from the handler.
		 * 
		 * @param msgID the message identifier 
		 * @param senderID the sender
		 */
		void removeReceiver(String msgID, String senderID) {
			String searchString = msgID + "/" + senderID;
			int i = getIndexOf(searchString);

			if (i != -1) {
				messageSenderKey.remove(i);
				messageData.remove(i);
				previousPart.remove(i);
			}
		}

		/**
		 * Remove all messages from a sender
		 * 
		 * @param senderID the sender
		 */
		void removeAllMessagesFromSender(String senderID) {
			String searchString = senderID;

			for (int i = 0; i < messageSenderKey.size(); i++) {
				// Matches by substring, so any key containing the sender ID anywhere is removed,
				// including inside the message ID half.
				if (((String) messageSenderKey.get(i)).indexOf(searchString) >= 0) {
					messageSenderKey.remove(i);
					messageData.remove(i);
					previousPart.remove(i);
					// Steps back because remove() shifted the next entry into slot i.
					i--;
				}

			}
		}

		/**
		 * Chop a message in pieces if it is to big
		 * 
		 * @param sendBufferSize the buffersize
		 * @param message the message object
		 * @return an array of chopped messages
		 */
		public Message[] chopMessage(int sendBufferSize, Message message) {
			// Remove transport related data sizes
			sendBufferSize = sendBufferSize - 40;

			// "1000" placeholders size the chop header for four-digit part counters before the
			// real counts are known.
			MessageHeaderNode hNode = new MessageHeaderNode((byte) 45, new String[] { "m" + messageID, "1000", "1000" });

			// The data length we can send per package
			int smallerDataLength = sendBufferSize - (message.getHeaderNodesLength() + 3 + hNode.toString().length());

			// take into account that the size may be smaller as the size of the headernode
			// and take out the smaller value;
			smallerDataLength = smallerDataLength - Integer.toString(smallerDataLength).length();

			// A message that fits is returned whole and does not use up a message ID. If it does
			// not fit and no data space is left, an empty array is returned and nothing is sent.
			if (message.getTotalLength() < sendBufferSize || smallerDataLength <= 0) {
				if (message.getTotalLength() < sendBufferSize) {
					return new Message[] { message };
				}
				System.err.println("ERROR: Could not send message. SendBufferSize is smaller than the minimum required size.");
				return new Message[0];
			}

			int datalesn = message.getNodeAndDataLength();

			// Example: 2000 bytes at 884 per part gives 2 full parts covering 1768, so a third
			// part of 232 bytes is added.
			int parts = datalesn / smallerDataLength;
			int controlparts = parts * smallerDataLength;
			Message[] retMsgs = new Message[parts];
			int nbrOfParts = parts;

			if (controlparts < datalesn) {
				retMsgs = new Message[parts + 1];
				nbrOfParts = nbrOfParts + 1;
			}

			byte data[] = new byte[datalesn];
			// Nodes and data are serialized once and then sliced, so each part carries raw bytes
			// and not message parts.
			message.writeDataNodeToBuffer(data, 0);
			LinkedList allHeaders = message.getHeaderNodes();

			byte currentdata[];

			for (int i = 0; i < parts; i++) {

				// Each part gets its own array: the message keeps it until it is sent.
				currentdata = new byte[smallerDataLength];
				System.arraycopy(data, i * smallerDataLength, currentdata, 0, currentdata.length);
				Message tmpMsg = new Message(currentdata);
				tmpMsg.setHeaderNodes(allHeaders);
				// Part numbers are 1-based. The receiver treats index equal to total as the last
				// part.
				hNode = new MessageHeaderNode((byte) 45, new String[] { "m" + messageID, "" + (i + 1), "" + nbrOfParts });
				tmpMsg.insertHeaderNodeLast(hNode);
				retMsgs[i] = tmpMsg;
			}

			if (controlparts < datalesn) {
				currentdata = new byte[datalesn - controlparts];
				System.arraycopy(data, parts * smallerDataLength, currentdata, 0, datalesn - controlparts);
				Message tmpMsg = new Message(currentdata);
				tmpMsg.setHeaderNodes(allHeaders);
				// The remainder is always the final part, numbered equal to the total.
				hNode = new MessageHeaderNode((byte) 45, new String[] { "m" + messageID, "" + nbrOfParts, "" + nbrOfParts });
				tmpMsg.insertHeaderNodeLast(hNode);
				retMsgs[parts] = tmpMsg;
			}

			// Incremented only after a real chop, so all parts of one message share the same ID.
			messageID++;
			return retMsgs;
		}

		/**
		 * Collect a chopped message part and rebuild the message when its last part arrives
		 * 
		 * @param msg chopped message to rebuild
		 * @return the message or null if incomplete
		 */
		public Message rebuildChopped(Message msg) {

			LinkedList allHeaders = msg.getHeaderNodes();

			MessageHeaderNode current = (MessageHeaderNode) allHeaders.getFirst();

			// Uses the first header with format 45. Messages without one are returned unchanged.
			while (current != null && current.getFormatIdentifier() != 45) {
				current = (MessageHeaderNode) current.getNext();
			}

			if (current != null) {
				String[] fields = current.getData();
				// Missing or non-numeric fields drop the message without touching stored parts.
				if (fields == null || fields.length < 3 || fields[0] == null) {
					return null;
				}
				String msgID = fields[0];
				int part;
				int parts;
				try {
					part = Integer.parseInt(fields[1]);
					parts = Integer.parseInt(fields[2]);
				} catch (NumberFormatException e) {
					return null;
				}

				// An impossible part number also discards any partial data stored under this ID
				// and sender.
				if (part < 1 || part > parts) {
					AbstractRoutingManager2.this.choppedMessageHandler.removeReceiver(msgID, msg.getSenderDeviceID().toString());
					return null;
				}

				if (part == 1) {
					AbstractRoutingManager2.this.choppedMessageHandler.setFirstMessagePart(msgID, msg.getSenderDeviceID().toString(), msg.getData());
					msg = null;
				} else if (part == parts) {
					// The chop header is removed so that the rebuilt message carries only the
					// original headers.
					allHeaders.remove(current);
					msg.setHeaderNodes(allHeaders);
					msg = AbstractRoutingManager2.this.choppedMessageHandler.setLastMessagePart(msgID, msg.getSenderDeviceID().toString(), msg, part);
				} else {
					AbstractRoutingManager2.this.choppedMessageHandler.setMessagePart(msgID, msg.getSenderDeviceID().toString(), msg.getData(), part);
					msg = null;
				}
			}

			return msg;
		}
	}
	
    // ==================================
    // Implementation of IHgraphNode
    // ==================================    
    protected HgraphNode _node;
    
    /**
     * Default constructor.
     *<p>
     */
    public AbstractRoutingManager2() {
        // Every IHgraphNode method below only forwards to this node.
        _node = new HgraphNode("routing manager");
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#getNodeName()
     */
    public String getNodeName() {
        return _node.getNodeName();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#setNodeName(String, Path)
     */
    public int setNodeName(String newName, Path callerPath) {
	    return _node.setNodeName(newName, callerPath);
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#getPath()
     */
    public Path getPath() {
        return _node.getPath();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#updatePath()
     */
    public void updatePath() {
        _node.updatePath();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#hasChildNamed(String)
     */
    public boolean hasChildNamed(String nodeName) {
        return _node.hasChildNamed(nodeName);
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#isAncestorOf(IHgraphNode)
     */
    public boolean isAncestorOf(IHgraphNode aNode) {
        return _node.isAncestorOf(aNode);
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#removeNodeChild(String, Path)
     */
    public int removeNodeChild(String child, Path callerPath) {
        return _node.removeNodeChild(child, callerPath);
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#toXML()
     */
    public String toXML() {
        return _node.toXML();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#toXMLFull()
     */
    public String toXMLFull() {
        return _node.toXMLFull();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#toXMLRecursively()
     */
    public String toXMLRecursively() {
        return _node.toXMLRecursively();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#toXMLFullRecursively()
     */
    public String toXMLFullRecursively() {
        return _node.toXMLFullRecursively();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#setNodeParent(IHgraphNode, Path)
     */
    public int setNodeParent(IHgraphNode newParent, Path callerPath) {
        return _node.setNodeParent(newParent, callerPath);
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#addNodeChild(IHgraphNode, Path)
     */
    public int addNodeChild(IHgraphNode newChild, Path callerPath) {
        return _node.addNodeChild(newChild, callerPath);
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#getSiblingFunc()
     */
    public SiblingFunc getSiblingFunc() {
        return _node.getSiblingFunc();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#getValueFunc()
     */
    public ValueFunc getValueFunc() {
        return _node.getValueFunc();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#getFuncFunc()
     */
    public FuncFunc getFuncFunc() {
        return _node.getFuncFunc();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#getNodeParent()
     */
    public IHgraphNode getNodeParent() {
        return _node.getNodeParent();
    }

    /**
     * @see ist.palcom.hgraph.HgraphNode#getChildIterator()
     */
    public Iterator getChildIterator() {
        return _node.getChildIterator();
    }

}
