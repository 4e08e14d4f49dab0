/*
 * A taggable record holding a test text and an int id, serialised to and from bytes for the
 * persistent store.
 */
package ist.palcom.simulated.mstone;

import ist.palcom.storage.tags.Taggable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DiabetesTest implements Taggable {

	private String test;
	/**
	 * -1 marks a record with no id yet; DiabetesStorage.add replaces any negative id with the
	 * record's index.
	 */
	private int tagid=-1;
	
	public DiabetesTest() {
		
	}
	public DiabetesTest(String test) {
		this.test=test;
	}

	public int getid() {
		return tagid;
	}
	public void setid(int id) {
		this.tagid=id;
	}
	/**
	 * Makes a shallow copy; if cloning is refused it prints the trace and returns null.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getTest() {
		return test;
	}

	public void setTest(String test) {
		this.test = test;
	}

	@Override
	public byte[] persist() throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		// Written as a 4-byte int followed by modified UTF-8 text; resurrect must read them back
		// in this order, and test must not be null.
		dout.writeInt(getid());
		dout.writeUTF(getTest());
		dout.flush();
		return bout.toByteArray();
	}

	@Override
	public void resurrect(byte[] data) throws IOException {
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		DataInputStream din = new DataInputStream(bin);
		this.tagid = din.readInt();
		this.test = din.readUTF();
	}
	public String toString() {
		StringBuffer b=new StringBuffer();
		b.append('{');
		b.append(test);
		b.append('}');		
		return b.toString();
	}
}
