package ist.palcom.storage.tags;

import ist.palcom.storage.persistent.Persistent;

/**
 * A persistent record with an id, which Tags files under its tags.
 */
public interface Taggable extends Persistent, Cloneable {
	/**
	 * Tags files the record under this id; equal ids count as the same record.
	 */
	public int getid();
	public void setid(int id);
}
