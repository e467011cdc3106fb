/*
 * Stand-in for the de.dfki.util.xmlrpc conversion library, which no registry serves.
 */
package de.dfki.util.xmlrpc.conversion;

/**
 * Converts a user type U to its XML-RPC representation X and back.
 */
public interface ParameterConverter<U, X> {

	U createFrom(X xmlRpcRepresentation) throws TypeConversionException;

	X toXmlRpc(U userRepresentation) throws TypeConversionException;
}
