/*
 * Stores Persistent objects as records in one storage file, reached through an in-memory offset
 * index. The file begins with a 4-byte record count, and each record after it is a 4-byte length
 * and that many bytes; a negative length marks a dead record. add and set append at the end,
 * delete only negates a length, and open rebuilds the index by walking every record.
 */
package ist.palcom.storage.persistent;

import ist.palcom.storage.pfs.Storage;
import ist.palcom.storage.pio.StorageAccessStream;

import java.io.IOException;

public class PersistentStore {
	static final int MAXSIZE = 100; 
	static final int INTSIZE = 4;

	StorageAccessStream ras;
	
	/**
	 * Offsets of live records in file order, indexed from 0; at most MAXSIZE entries fit.
	 */
	int[] ind = new int[MAXSIZE];
	/**
	 * free is the next append offset, fsize counts every record in the file including dead ones,
	 * and rsize counts live entries in ind.
	 */
	int free;
	int fsize;
	int rsize;  
	
	public PersistentStore(Storage store, String fname, boolean clear) {
		try {
			ras = new StorageAccessStream(store, fname);
			if (clear) {
				clear();
			} else {
				open();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void open() {
		try {
			int len;
			int free_;
			free = INTSIZE;
			ras.seek(0);
			fsize = ras.readInt();
			rsize = 0;
			// records with a negative length are deleted and only skipped
			for (int i = 0; i < fsize; i++) {
				ras.seek(free);
				len = ras.readInt();
				if (len > 0) {
					free_ = free;
					ind[rsize++] = free_;
				} else {
					len = Math.abs(len);
				}
				// Each record takes its length plus 4 bytes; e.g. lengths 3 and -5 starting at
				// offset 4 give ind[0]=4, then free 11, then free 20.
				free = free + len + INTSIZE;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void close() {
		try {
			ras.close();
		} catch (IOException e) {
		}
	}
	
	public void clear() {
		try {
			ras.seek(0);
			ras.writeInt(0);
			free = INTSIZE;
			fsize = 0;
			rsize = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void compact() {
		
	}
	
	public int add(Persistent obj) {
		try {
			byte[] persisted = obj.persist();
			int free_ = free;
			ind[rsize++] = free_;
			ras.seek(0);
			ras.writeInt(++fsize);
			int len = persisted.length;
			ras.seek(free);
			ras.writeInt(len);
			ras.write(persisted, 0, len);
			free = free + len + INTSIZE;
			// Returns the live count, one above the new record's ind slot: the first add on an
			// empty store returns 1, but get(0) reads that record.
			return rsize;
		} catch (IOException ioe) {
			return -1;
		}
	}

	/**
	 * The old record is marked deleted and the new bytes are appended. The index keeps its place,
	 * but its offset moves to free. An object that fails to persist leaves the old record.
	 */
	public void set(int index, Persistent obj) {
		try {
			byte[] persisted = obj.persist();
			int nsize;
			ras.seek(ind[index]);
			nsize = ras.readInt();		
			ras.seek(ind[index]);
			ras.writeInt(-nsize);
			ind[index] = free;
			ras.seek(0);
			ras.writeInt(++fsize);
			int len = persisted.length;
			ras.seek(ind[index]);
			ras.writeInt(len);
			ras.write(persisted, 0, len);
			free = free + len + INTSIZE;
		} catch (IOException ioe) {

		}
	}

	public void get(int index, Persistent obj) {
		try {
			int pos = ind[index];
			ras.seek(pos);
			int len = ras.readInt();
			byte[] persisted = new byte[len];
			ras.read(persisted, 0, len);
			obj.resurrect(persisted);
		} catch (IOException ioe) {
		}
	}
	
    public void delete(int index) {

		try {
			ras.seek(ind[index]);
			int len = ras.readInt();
			
			ras.seek(ind[index]);
			ras.writeInt(-len);
			
			// Later entries shift down one, so each index after the deleted one drops by one;
			// fsize stays because the bytes remain in the file.
			for (int i = index; i < rsize - 1; i++) {
				ind[i] = ind[i+1];
			}			
			rsize--;
		} catch (IOException ioe) {

		}
	}

	public int size() {
		return rsize;
	}
	
	public void print(Persistent obj) {
		System.out.println("--print ps--");
		System.out.print("size: ");
		System.out.print(rsize);
		System.out.print("/");
		System.out.print(fsize);
		System.out.print(" ");
		for (int i = 0; i < size(); i++) {
			get(i, obj);
			System.out.print(ind[i]);
			System.out.print(":");
			if (obj != null) {
				System.out.print(obj.toString());
				System.out.print(" ");
			}
		}
		System.out.println();
		System.out.println("--end ps--");
	}
}
