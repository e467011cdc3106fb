/*
 * Converts incoming transport values into the argument list for a handler method, guided by its
 * MethodSignature, and one API value back into a transport ParameterValue.
 */
package de.dfki.delight.common;

import java.util.List;

/**
 * 
 * Performs conversion between method parameters and transport representation.
 * 
 */
public interface ParameterConversionManager {

	List<Object> convertMethodParametersToApiRepresentation(
			MethodSignature sig,
			List<ParameterValue> parametersInTransportRepresentation)
			throws Exception;

	ParameterValue convertToTransportRepresentation(
			ParameterInfo parameterInfo, Object valueInApiRepresentation);
}
