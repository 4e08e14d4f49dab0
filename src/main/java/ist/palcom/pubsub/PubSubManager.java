package ist.palcom.pubsub;

import ist.palcom.communication.CommunicationManager;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageHeaderNode;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.routing.RoutingManager;

import java.util.Iterator;

/**
 * The PubSubManager class handles subscriptions and send publications.
 */
public class PubSubManager implements IHgraphNode {

    protected final PalcomScheduler scheduler;

    /**
     * Replaced by both constructors. Every IHgraphNode method below forwards to this node.
     */
    protected HgraphNode _node = null;

    /**
     * The communication manager; null when a routing manager is used.
     */
    protected final CommunicationManager communicationManager;

    /**
     * Indicates whether receiving topic broadcasts has been started.
     */
    protected boolean started;

    /**
     * The routing manager; null when a communication manager is used.
     */
    private final RoutingManager routingManager;

    /**
     * Creates a new publish-subscribe manager.
     * 
     * @param scheduler
     *            The scheduler for palcom threads.
     * @param communicationManager
     *            The communication manager.
     */
    public PubSubManager(PalcomScheduler scheduler,
            CommunicationManager communicationManager) {
        this.scheduler = scheduler;
        this.communicationManager = communicationManager;
        // Exactly one of routingManager and communicationManager is non-null. Each constructor
        // sets the other one to null.
        this.routingManager = null;
        this._node = new HgraphNode("pubsub manager");
    }

    /**
     * Creates a new publish-subscribe manager.
     * 
     * @param scheduler
     *            The scheduler for palcom threads.
     * @param routingManager
     *            The routing manager.
     */
    public PubSubManager(PalcomScheduler scheduler,
            RoutingManager routingManager) {
        this.scheduler = scheduler;
        this.routingManager = routingManager;
        this.communicationManager = null;
        this._node = new HgraphNode("pubsub manager");
    }

    /**
     * Stop receiving topic broadcasts.
     */
    public void stop() {
        if (started) {
            started = false;
            if (communicationManager != null) {
                // TODO how does it work with the RoutingManager?
                communicationManager.stopReceivingBroadcast();
            }
        }
    }

    /**
     * Subscribes to all publications made to a specified topic.
     * 
     * @param topic
     *            The subscription topic.
     * @param subscriber
     *            The subscriber thread, to which new published messages will be
     *            delivered.
     */
    public void subscribe(String topic, PalcomThread subscriber) {
        // With a routing manager, only the flag changes.
        started = true;
        if (communicationManager != null) {
            communicationManager.startReceivingBroadcast(topic, subscriber);
        }
    }

    /**
     * Unsubscribe to all publications made to a specified topic.
     * 
     * @param topic
     *            The subscription topic.
     * @param subscriber
     *            The subscriber thread, to which new published messages will be
     *            delivered.
     */
    public void unsubscribe(String topic, PalcomThread subscriber) {
        if (communicationManager != null) {
            communicationManager.stopReceivingBroadcast(topic, subscriber);
        }
    }

    /**
     * Publishes a message under the specified topic.
     * 
     * @param topic
     *            The publication topic, used by all subscribers.
     * @param message
     *            The message to be published.
     */
    public void publish(String topic, Message message) {
        // header type 80 marks a topic-based header
        MessageHeaderNode node = new MessageHeaderNode(
                (byte) 80, new String[] { topic });
        // Prepends the header to the caller's Message itself, so publishing the same object twice
        // leaves two topic headers on it.
        message.insertHeaderNodeFirst(node);
        if (communicationManager != null) {
            communicationManager.sendBroadcast(message);
        } else {
            routingManager.sendBroadcast(message);
        }
    }

    /*
     * IHgraphNode methods, delegated to the internal node
     */
    public String getNodeName() {
        // IHgraphNode calls act on the internal node named "pubsub manager", so its path, parent
        // and children belong to that node, not to this object.
        return this._node.getNodeName();
    }

    public int setNodeName(String name, Path callerPath) {
        // Status codes are passed back from the internal node unchanged.
        return this._node.setNodeName(name, callerPath);
    }

    public Path getPath() {
        return this._node.getPath();
    }

    public void updatePath() {
        this._node.updatePath();
    }

    public boolean hasChildNamed(String name) {
        return this._node.hasChildNamed(name);
    }

    public boolean isAncestorOf(IHgraphNode node) {
        return this._node.isAncestorOf(node);
    }

    public int removeNodeChild(String name, Path callerPath) {
        return this._node.removeNodeChild(name, callerPath);
    }

    public String toXML() {
        return this._node.toXML();
    }

    public String toXMLFull() {
        return this._node.toXMLFull();
    }

    public String toXMLRecursively() {
        return this._node.toXMLRecursively();
    }

    public String toXMLFullRecursively() {
        return this._node.toXMLFullRecursively();
    }

    public int setNodeParent(IHgraphNode newParent, Path callerPath) {
        return this._node.setNodeParent(newParent, callerPath);
    }

    public int addNodeChild(IHgraphNode node, Path callerPath) {
        return this._node.addNodeChild(node, callerPath);
    }

    public SiblingFunc getSiblingFunc() {
        return this._node.getSiblingFunc();
    }

    public ValueFunc getValueFunc() {
        return this._node.getValueFunc();
    }

    public FuncFunc getFuncFunc() {
        return this._node.getFuncFunc();
    }

    public IHgraphNode getNodeParent() {
        return this._node.getNodeParent();
    }

    public Iterator getChildIterator() {
        return this._node.getChildIterator();
    }

}
