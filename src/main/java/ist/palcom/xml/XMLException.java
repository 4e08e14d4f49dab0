package ist.palcom.xml;

/**
 * Exception class for Exceptions in the xml parsing implementation
 *
 */
public class XMLException extends Exception {

	/**
	 * Constructor
	 * @param msg message for contained exception
	 */
	public XMLException(String msg) {
		super(msg);
	}

	/**
	 * Constructor
	 * @param e Exception whose description becomes the message
	 */
	public XMLException(Exception e) {
		// Keeps only the text of e, not e as its cause, so its stack trace is dropped.
		super(e.toString());
	}

	/**
	 * Constructor
	 */
	public XMLException() {
	}

}//XMLException
