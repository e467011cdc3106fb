/*
 * Stand-in for the de.dfki.util.xmlrpc conversion library, which no registry serves.
 */
package de.dfki.util.xmlrpc.conversion;

/**
 * Thrown when a value cannot be converted between user and XML-RPC representation.
 */
public class TypeConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public TypeConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
