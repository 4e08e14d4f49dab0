/*
 * Callback for each tag a reader reports, run on the reader's sensor thread.
 */
package ist.palcom.services.id.rfid;

public interface RFIDObserver {

	public void seenRFID(TagObject tag);
	
}
