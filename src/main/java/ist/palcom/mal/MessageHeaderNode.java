package ist.palcom.mal;

import ist.palcom.collections.Link;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Title: MessageHeaderNode
 * </p>
 * <p>
 * Description: A header node of a Message. On the wire it is the text
 * <code>&lt;format&gt;[&lt;function&gt;];&lt;n&gt;;&lt;field1&gt;;&lt;field2&gt;...</code>, where n is the
 * length in bytes of the text after the second ';' (e.g. "S;3;1;2").
 * </p>
 */
public class MessageHeaderNode extends Link {

    /**
     * Every length on the wire counts UTF-8 bytes, not chars: a field "é" counts 2.
     */
    static final String ENCODING = "UTF-8";

    private byte formatIdentifier;

    /**
     * The function identifier, 0 if the node has none
     */
    private byte functionIdentifier;

    private String[] data;

    public MessageHeaderNode(byte formatIdentifier) {
        this(formatIdentifier, (byte) 0, new String[0]);
    }

    public MessageHeaderNode(byte formatIdentifier, String[] data) {
        this(formatIdentifier, (byte) 0, data);
    }

    public MessageHeaderNode(byte formatIdentifier, byte functionIdentifier, String[] data) {
        this.formatIdentifier = formatIdentifier;
        this.functionIdentifier = functionIdentifier;
        // A null array becomes an empty one, so toString and getCopy need no null check.
        this.data = data == null ? new String[0] : data;
    }

    public byte getFormatIdentifier() {
        return formatIdentifier;
    }

    public byte getFunctionIdentifier() {
        return functionIdentifier;
    }

    public String[] getData() {
        return data;
    }

    public int getTotalLength() {
        return toByteArray().length;
    }

    /**
     * @return the node as it is written on the wire
     */
    public String toString() {
        StringBuffer fields = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                fields.append(';');
            }
            fields.append(data[i]);
        }
        // A function identifier of 0 is not written. parse then sees ';' after the format byte and
        // reads 0 back.
        String head = functionIdentifier == 0 ? "" + (char) formatIdentifier
                : "" + (char) formatIdentifier + (char) functionIdentifier;
        // Example: format 'S' with fields "1" and "2" gives "S;3;1;2".
        return head + ";" + bytes(fields.toString()).length + ";" + fields;
    }

    public byte[] toByteArray() {
        return bytes(toString());
    }

    /**
     * @return a node with the same identifiers and fields that is in no list
     */
    MessageHeaderNode getCopy() {
        return new MessageHeaderNode(formatIdentifier, functionIdentifier, data.clone());
    }

    /**
     * Reads the node that starts at pos[0] and moves pos[0] past it.
     */
    static MessageHeaderNode parse(byte[] buffer, int[] pos) {
        byte format = buffer[pos[0]++];
        byte function = 0;
        // Any byte after the format byte other than ';' is read as the function identifier, so ';'
        // can't be one.
        if (buffer[pos[0]] != ';') {
            function = buffer[pos[0]++];
        }
        int length = readLength(buffer, pos);
        String text = string(buffer, pos[0], length);
        pos[0] += length;
        // Empty text gives no fields, so a node with a single empty field reads back with none.
        // The -1 limit keeps trailing empty fields. A field that contains ';' reads back as
        // several fields.
        String[] fields = text.length() == 0 ? new String[0] : text.split(";", -1);
        return new MessageHeaderNode(format, function, fields);
    }

    /**
     * Reads ";n;" at pos[0], leaves pos[0] on the first byte after it and returns n.
     */
    static int readLength(byte[] buffer, int[] pos) {
        // Skips the ';' at pos[0]. Example: ";12;abc" returns 12 and leaves pos on 'a'.
        int start = pos[0] + 1;
        int end = start;
        while (buffer[end] != ';') {
            end++;
        }
        pos[0] = end + 1;
        return Integer.parseInt(string(buffer, start, end - start));
    }

    static byte[] bytes(String text) {
        try {
            return text.getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this fallback to the default
            // charset is not reached.
            return text.getBytes();
        }
    }

    static String string(byte[] buffer, int offset, int length) {
        try {
            return new String(buffer, offset, length, ENCODING);
        } catch (UnsupportedEncodingException e) {
            return new String(buffer, offset, length);
        }
    }
}
