package ist.palcom.storage.pfs;

/**
 * An exception raised by storage operations.
 *
 */
public class StorageException extends Exception {
	
	/**
	 * Fixed serial version, as exceptions are Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	public StorageException() {}
		public StorageException(String s) { super(s); }

}
