package ist.palcom.services.id.rfid;

/**
 * Starts one reader on a fixed URL, with this object as its observer, and prints the id and type
 * of each tag it reports.
 */
public class RFIDTest implements RFIDObserver {

	private static final String RFID_BT_URL = "btspp://000000000003:1;authenticate=false;encrypt=false;master=false";
	
	public static void main(String[] args) {
		new RFIDTest();
	}
	
	public RFIDTest() {
		try {
			RFIDReader reader = new RFIDReader(RFID_BT_URL,this);
			reader.start();
			
		} catch (Exception e) {
			
		}
	}

	public void seenRFID(TagObject tag) {
		System.out.println(tag.getId() + " - " + tag.getTagType());
	}
		
}
