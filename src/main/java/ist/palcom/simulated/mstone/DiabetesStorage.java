package ist.palcom.simulated.mstone;

import ist.palcom.storage.persistent.PersistentStore;
import ist.palcom.storage.pfs.ByteStorage;
import ist.palcom.storage.pfs.Storage;
import ist.palcom.storage.tags.Tags;

import java.util.Vector;

/**
 * Holds records in a PersistentStore and tag assignments in a Tags object created with this
 * instance.
 */
public class DiabetesStorage {
	Storage store;
	String file;
	PersistentStore ps;

	Tags tags;

	public DiabetesStorage(Storage store, String file) {
		this.store = store;
		this.file = file;
		this.tags = new Tags();		
	}
	/**
	 * ps stays null until create() or open() runs, so add, get, size and close throw
	 * NullPointerException before that.
	 */
	public void create() {
		ps = new PersistentStore(store,file,true);
	}
	public void open() {
		ps = new PersistentStore(store,file,false);
	}
	public void close() {
		ps.close();
	}
	
	public void tag(DiabetesTest dt, String tag) {		
		tags.set(dt, tag);
	}
	public DiabetesTest[] find(String tag) {		
		int[] keys=tags.get(tag);
		Vector found=new Vector();
		// One instance is refilled for each record and cloned into the result, so its entries do
		// not share it.
		DiabetesTest dt=new DiabetesTest();
		for(int i=0;i<keys.length;i++){
			// the keys are record ids: every record with the id is found, and none where no record has it
			for(int j=0;j<ps.size();j++){
				ps.get(j, dt);
				if(dt.getid()==keys[i]) found.addElement(dt.clone());
			}
		}
		DiabetesTest[] dts=new DiabetesTest[found.size()];
		found.copyInto(dts);
		return dts;
	}
	public DiabetesTest get(int index) {
		DiabetesTest dt=new DiabetesTest();
		ps.get(index, dt);
		return dt;
	}
	public void add(DiabetesTest dt) {
		// find reads tagged records by id, so a record without one gets its index
		if (dt.getid() < 0) dt.setid(ps.size());
		ps.add(dt);
	}

	public int size() {
		return ps.size();
	}
	
	public static void main(String[] args) {
		Storage store=new ByteStorage("/"); 
		DiabetesStorage ds=new DiabetesStorage(store,"ds.dat");
		ds.create();
		DiabetesTest dt1=new DiabetesTest("test-1");
		DiabetesTest dt2=new DiabetesTest("test-2");
		DiabetesTest dt3=new DiabetesTest("test-3");
		ds.add(dt1);
		ds.add(dt2);
		ds.add(dt3);
		ds.tag(dt1, "GP1");
		ds.tag(dt2, "GP1");
		ds.tag(dt3, "GP2");
		
		DiabetesTest[] dts=ds.find("GP1");
		DiabetesTest dt4=new DiabetesTest();
		for(int i=0;i<dts.length;i++)
			System.out.println("found:"+dts[i]);
		
	}
}
