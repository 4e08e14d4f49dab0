/*
 * Contract for objects that turn themselves into bytes and back.
 */
package ist.palcom.storage.persistent;

import java.io.IOException;

public interface Persistent {
	public byte[] persist() throws IOException;
	public void resurrect(byte[] b) throws IOException;
}
