/*
 * Holds a tag's numeric type and pair-reversed hex id as parsed by RFIDReader.
 */
package ist.palcom.services.id.rfid;

public class TagObject {

	private int type;
	private String id;
	
	public TagObject(int tagType, String id) {
		type = tagType;
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public int getTagType() {
		return type;
	}
	
}
