package ist.palcom.mal;

import ist.palcom.collections.LinkedList;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URL;

import java.util.ArrayList;

/**
 * <p>
 * Title: Message
 * </p>
 * <p>
 * Description: A message of the media abstraction layer: a list of header nodes followed by
 * the payload, which is either a data node "d;&lt;n&gt;;&lt;bytes&gt;" or a multi-part node
 * "+;&lt;n&gt;;&lt;parts&gt;" (n counts the bytes after the second ';'). The payload is always the
 * last thing written, so getTotalLength() - getDataLength() is the offset of the data bytes.
 * A message without payload (type -1) is only its header nodes.
 * </p>
 */
public class Message {

    public static final byte DATA = 100; // 'd'

    public static final byte MULTI_PART = 43; // '+'

    private byte type;

    private byte[] data;

    private ArrayList parts = new ArrayList();

    private LinkedList headerNodes = new LinkedList();

    /**
     * The bytes this message was parsed from, null if built locally
     */
    private byte[] rawData;

    private String senderDeviceID;

    private String receiverDeviceID;

    private Selector senderSelector;

    private Selector receiverSelector;

    private URL senderURL;

    private URL receiverURL;

    /**
     * Creates a message without payload
     */
    public Message() {
        this.type = -1;
    }

    public Message(byte type) {
        this.type = type;
    }

    public Message(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public Message(byte[] data) {
        this(DATA, data);
    }

    public Message(byte[] data, int offset, int length) {
        this(DATA, copy(data, offset, length));
    }

    public Message(MessageHeaderNode headerNode) {
        this();
        insertHeaderNodeLast(headerNode);
    }

    public Message(MessageHeaderNode headerNode, byte[] data) {
        this(data);
        insertHeaderNodeLast(headerNode);
    }

    /**
     * Parses the bytes that write produced
     * 
     * @return the message with its header nodes and its data or parts; a MultiPartMessage if
     *         the payload is a multi-part node
     */
    public static Message parse(byte[] buffer, int offset, int length) {
        Message message = parse(buffer, new int[] { offset }, offset + length);
        message.rawData = copy(buffer, offset, length);
        return message;
    }

    /**
     * Reads header nodes from pos[0] until the payload node or the end and leaves pos[0] after
     * the message.
     */
    private static Message parse(byte[] buffer, int[] pos, int end) {
        LinkedList nodes = new LinkedList();
        while (pos[0] < end && buffer[pos[0]] != DATA && buffer[pos[0]] != MULTI_PART) {
            nodes.insertLast(MessageHeaderNode.parse(buffer, pos));
        }
        Message message;
        if (pos[0] == end) {
            message = new Message();
        } else if (buffer[pos[0]++] == DATA) {
            int length = MessageHeaderNode.readLength(buffer, pos);
            message = new Message(buffer, pos[0], length);
            pos[0] += length;
        } else {
            int partsEnd = MessageHeaderNode.readLength(buffer, pos) + pos[0];
            message = new MultiPartMessage();
            while (pos[0] < partsEnd) {
                message.addPart(parse(buffer, pos, partsEnd));
            }
        }
        message.headerNodes = nodes;
        return message;
    }

    /**
     * Writes the message (header nodes, then payload) to the buffer
     * 
     * @return the offset after the written bytes
     */
    public int write(byte[] buffer, int offset) {
        for (MessageHeaderNode node = (MessageHeaderNode) headerNodes.getFirst(); node != null; node = (MessageHeaderNode) node
                .getNext()) {
            byte[] bytes = node.toByteArray();
            System.arraycopy(bytes, 0, buffer, offset, bytes.length);
            offset += bytes.length;
        }
        return writeDataNodeToBuffer(buffer, offset);
    }

    /**
     * Writes only the payload node (data or parts)
     * 
     * @return the offset after the written bytes
     */
    public int writeDataNodeToBuffer(byte[] buffer, int offset) {
        if (type == -1) {
            return offset;
        }
        int length = getNodeAndDataLength();
        byte[] head = MessageHeaderNode.bytes((char) type + ";" + getPayloadLength() + ";");
        System.arraycopy(head, 0, buffer, offset, head.length);
        int end = offset + length;
        offset += head.length;
        if (parts.isEmpty()) {
            System.arraycopy(getData(), 0, buffer, offset, getDataLength());
        }
        for (int i = 0; i < parts.size(); i++) {
            offset = getPart(i).write(buffer, offset);
        }
        return end;
    }

    private int getPayloadLength() {
        int length = getDataLength();
        for (int i = 0; i < parts.size(); i++) {
            length += getPart(i).getTotalLength();
        }
        return length;
    }

    /**
     * @return the length of the payload node, 0 for a message without payload
     */
    public int getNodeAndDataLength() {
        if (type == -1) {
            return 0;
        }
        int length = getPayloadLength();
        return MessageHeaderNode.bytes((char) type + ";" + length + ";").length + length;
    }

    public int getHeaderNodesLength() {
        int length = 0;
        for (MessageHeaderNode node = (MessageHeaderNode) headerNodes.getFirst(); node != null; node = (MessageHeaderNode) node
                .getNext()) {
            length += node.getTotalLength();
        }
        return length;
    }

    public int getTotalLength() {
        return getHeaderNodesLength() + getNodeAndDataLength();
    }

    public byte getType() {
        return type;
    }

    /**
     * @return the payload bytes of a data message, an empty array otherwise
     */
    public byte[] getData() {
        return data == null ? new byte[0] : data;
    }

    /**
     * Replaces the payload bytes of a data message
     */
    protected void setData(byte[] data) {
        this.data = data;
    }

    public int getDataLength() {
        return data == null ? 0 : data.length;
    }

    public byte[] getRawData() {
        return rawData;
    }

    /**
     * @return the live list of header nodes
     */
    public LinkedList getHeaderNodes() {
        return headerNodes;
    }

    /**
     * Sets copies of the given nodes as header nodes, so that one list may be given to several
     * messages
     */
    public void setHeaderNodes(LinkedList nodes) {
        LinkedList copy = new LinkedList();
        for (MessageHeaderNode node = (MessageHeaderNode) nodes.getFirst(); node != null; node = (MessageHeaderNode) node
                .getNext()) {
            copy.insertLast(node.getCopy());
        }
        headerNodes = copy;
    }

    public void insertHeaderNodeFirst(MessageHeaderNode node) {
        headerNodes.insertFirst(node);
    }

    public void insertHeaderNodeLast(MessageHeaderNode node) {
        headerNodes.insertLast(node);
    }

    public void addPart(Message part) {
        parts.add(part);
    }

    /**
     * @param index 0 for the first part
     */
    public Message getPart(int index) {
        return (Message) parts.get(index);
    }

    public int getNumberOfParts() {
        return parts.size();
    }

    /**
     * @return a message with copies of the header nodes and parts and the same data and addresses
     */
    public Message getCopy() {
        Message copy = type == MULTI_PART ? new MultiPartMessage() : new Message(type);
        copy.data = data;
        copy.setHeaderNodes(headerNodes);
        for (int i = 0; i < parts.size(); i++) {
            copy.addPart(getPart(i).getCopy());
        }
        copy.rawData = rawData;
        copy.senderDeviceID = senderDeviceID;
        copy.receiverDeviceID = receiverDeviceID;
        copy.senderSelector = senderSelector;
        copy.receiverSelector = receiverSelector;
        copy.senderURL = senderURL;
        copy.receiverURL = receiverURL;
        return copy;
    }

    public String getSenderDeviceID() {
        return senderDeviceID;
    }

    public void setSenderDeviceID(String senderDeviceID) {
        this.senderDeviceID = senderDeviceID;
    }

    public String getReceiverDeviceID() {
        return receiverDeviceID;
    }

    public void setReceiverDeviceID(String receiverDeviceID) {
        this.receiverDeviceID = receiverDeviceID;
    }

    public Selector getSenderSelector() {
        return senderSelector;
    }

    public void setSenderSelector(Selector senderSelector) {
        this.senderSelector = senderSelector;
    }

    public Selector getReceiverSelector() {
        return receiverSelector;
    }

    public void setReceiverSelector(Selector receiverSelector) {
        this.receiverSelector = receiverSelector;
    }

    public URL getSenderURL() {
        return senderURL;
    }

    public void setSenderURL(URL senderURL) {
        this.senderURL = senderURL;
    }

    public URL getReceiverURL() {
        return receiverURL;
    }

    public void setReceiverURL(URL receiverURL) {
        this.receiverURL = receiverURL;
    }

    private static byte[] copy(byte[] buffer, int offset, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, offset, bytes, 0, length);
        return bytes;
    }
}
