package de.dfki.delight;

/**
 * Signals a failure inside delight, e.g. a handler or method that could not be found or invoked.
 */
public class DelightException extends Exception {

	private static final long serialVersionUID = 1L;

	public DelightException(String message) {
		super(message);
	}

	public DelightException(String message, Throwable cause) {
		super(message, cause);
	}
}
