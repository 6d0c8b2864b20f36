package ibi.nlslt;

/**
 * Reports a code page or NLS settings file that can not be used.
 */
public class NlsException extends Exception {

	public NlsException(String message) {
		super(message);
	}
}
