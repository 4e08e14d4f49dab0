/*
 * Checks the text wire form of Message. Each header node is written as its format byte, a length,
 * and semicolon-separated fields, followed by a data node d; Message.parse must read it back.
 * write() sizes the buffer from getTotalLength and asserts that write fills it exactly. roundTrip
 * parses those bytes and compares the rewritten parse with the original's written form, so any
 * field lost in parsing shows up as a string difference.
 */
package ist.palcom.mal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.collections.LinkedList;

import org.junit.Test;

public class MessageTest {

    private static String write(Message message) {
        byte[] bytes = new byte[message.getTotalLength()];
        // write returns the number of bytes it wrote, which must equal the precomputed total
        // length.
        assertEquals(bytes.length, message.write(bytes, 0));
        return new String(bytes);
    }

    private static Message roundTrip(Message message) {
        byte[] bytes = write(message).getBytes();
        Message parsed = Message.parse(bytes, 0, bytes.length);
        // Compares written forms rather than objects, so two messages are equal exactly when they
        // serialize alike.
        assertEquals(write(message), write(parsed));
        return parsed;
    }

    @Test
    public void headerNodesOfEachKindAndTheDataComeBack() {
        Message message = new Message("Unicast data".getBytes());
        message.insertHeaderNodeLast(new MessageHeaderNode((byte) 83, new String[] { "1", "2" }));
        message.insertHeaderNodeLast(new MessageHeaderNode((byte) 99, (byte) 98, new String[] { "3" }));
        message.insertHeaderNodeLast(new MessageHeaderNode((byte) 88));
        message.insertHeaderNodeFirst(new MessageHeaderNode((byte) 45, new String[] { "m1", "", "2" }));
        // insertHeaderNodeFirst puts node 45 ('-') ahead of node 83 ('S'). Its data m1;;2 counts 5
        // characters, the empty middle field kept as two semicolons. The two-identifier node
        // writes cb, X has no fields (X;0;), and the 12 data bytes come last.
        assertEquals("-;5;m1;;2S;3;1;2cb;1;3X;0;d;12;Unicast data", write(message));

        Message parsed = roundTrip(message);
        assertEquals(Message.DATA, parsed.getType());
        assertArrayEquals("Unicast data".getBytes(), parsed.getData());
        // Worked: the whole string is 43 characters and the header nodes take 26. 43 - 12 = 31 =
        // 26 + 5 for the "d;12;" prefix.
        assertEquals(parsed.getTotalLength() - 12, parsed.getHeaderNodesLength() + "d;12;".length());
        MessageHeaderNode node = (MessageHeaderNode) parsed.getHeaderNodes().getFirst();
        assertArrayEquals(new String[] { "m1", "", "2" }, node.getData());
        // Skips the S node to reach the node with both format and function identifiers.
        node = (MessageHeaderNode) node.getNext().getNext();
        assertEquals(99, node.getFormatIdentifier());
        assertEquals(98, node.getFunctionIdentifier());
        // The X node, written with length 0, parses to an empty field array.
        assertEquals(0, ((MessageHeaderNode) node.getNext()).getData().length);
    }

    @Test
    public void thePayloadIsWrittenLast() {
        Message message = new Message(new MessageHeaderNode((byte) 83, new String[] { "1", "2" }), "payload".getBytes());
        String text = write(message);
        // The payload occupies the last getDataLength bytes of the total.
        assertEquals("payload", text.substring(message.getTotalLength() - message.getDataLength()));
        assertEquals("d;7;payload", text.substring(message.getHeaderNodesLength()));
        // getNodeAndDataLength covers the data node with its prefix: "d;7;payload" is 11
        // characters.
        assertEquals(message.getNodeAndDataLength(), text.length() - message.getHeaderNodesLength());
    }

    @Test
    public void partsAndHeaderOnlyMessagesComeBack() {
        // The header node inserted after the parts is still written ahead of them. The "+" node's
        // 30 is the sum of "d;7;Unicast" (11), "P;5;topic" (9) and "d;6;.data2" (10).
        Message message = new Message(Message.MULTI_PART);
        message.addPart(new Message("Unicast".getBytes()));
        Message second = new Message(".data2".getBytes());
        second.insertHeaderNodeLast(new MessageHeaderNode((byte) 80, new String[] { "topic" }));
        message.addPart(second);
        message.insertHeaderNodeLast(new MessageHeaderNode((byte) 83, new String[] { "1", "2" }));
        assertEquals("S;3;1;2+;30;d;7;UnicastP;5;topicd;6;.data2", write(message));

        Message parsed = roundTrip(message);
        assertTrue(parsed instanceof MultiPartMessage);
        assertEquals(2, parsed.getNumberOfParts());
        assertArrayEquals(".data2".getBytes(), parsed.getPart(1).getData());
        assertEquals(80, ((MessageHeaderNode) parsed.getPart(1).getHeaderNodes().getFirst()).getFormatIdentifier());

        Message headerOnly = roundTrip(new Message(new MessageHeaderNode((byte) 65, new String[] { "7" })));
        // A message with header nodes but no data node parses with type -1 and a data length of 0.
        assertEquals(-1, headerOnly.getType());
        assertEquals(0, headerOnly.getDataLength());
    }

    @Test
    public void chunksOfAPayloadNodeParseAsTheMessage() {
        Message message = new Message("a longer payload".getBytes());
        // The buffer holds only the data node, with no header nodes before it; parse must still
        // find the payload, and getRawData returns those same bytes.
        byte[] node = new byte[message.getNodeAndDataLength()];
        message.writeDataNodeToBuffer(node, 0);
        Message parsed = Message.parse(node, 0, node.length);
        assertArrayEquals(message.getData(), parsed.getData());
        assertArrayEquals(node, parsed.getRawData());
    }

    @Test
    public void oneHeaderListSetOnSeveralMessagesIsCopied() {
        LinkedList nodes = new LinkedList();
        nodes.insertLast(new MessageHeaderNode((byte) 83, new String[] { "1", "2" }));
        Message first = new Message("1".getBytes());
        Message second = new Message("2".getBytes());
        // The same list is handed to both messages. Each later insert shows only in its own
        // output, and the shared list keeps its single node.
        first.setHeaderNodes(nodes);
        second.setHeaderNodes(nodes);
        first.insertHeaderNodeLast(new MessageHeaderNode((byte) 45, new String[] { "m1", "1", "2" }));
        second.insertHeaderNodeLast(new MessageHeaderNode((byte) 45, new String[] { "m1", "2", "2" }));
        assertEquals("S;3;1;2-;6;m1;1;2d;1;1", write(first));
        assertEquals("S;3;1;2-;6;m1;2;2d;1;2", write(second));
        assertEquals(1, nodes.getSize());
    }
}
