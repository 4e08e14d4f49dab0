package ist.palcom.mal;

/**
 * <p>
 * Title: MultiPartMessage
 * </p>
 * <p>
 * Description: A message whose payload is a list of parts (type '+'). Message.parse returns one
 * for a multi-part payload.
 * </p>
 */
public class MultiPartMessage extends Message {

    public MultiPartMessage() {
        // A part list with no data bytes; parts are added with addPart.
        super(MULTI_PART);
    }
}
