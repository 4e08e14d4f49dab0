/*
 * Opens a StorageAccessStream over one named file of a storage and keeps it; an IOException is
 * printed instead.
 */
package ist.palcom.storage.beta;

import ist.palcom.storage.pfs.Storage;
import ist.palcom.storage.pio.StorageAccessStream;

import java.io.IOException;

public class StorageEncrypt {
	StorageAccessStream ras;
	
	public StorageEncrypt(Storage store, String fname, boolean clear) {
		try {
			ras = new StorageAccessStream(store, fname);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void encrypt() {
	}

}
