package de.dfki.delight.common;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Performs conversion between (complex) method parameters and transport
 * representation.
 * 
 */
public class JsonParameterConversionManager implements
		ParameterConversionManager {

	/** Single instance to create json representation */
	protected static Gson gson = new Gson();

	/**
	 * Used by {@link HandlerMethodInvocationManager}. Instead of
	 * {@link ParameterInfo}-representations, the complete parameter values in
	 * Object-API-representation are to be returned.
	 * 
	 * @param sig
	 *            The method signature
	 * @param parametersInTransportRepresentation
	 *            Parameter values in transport representation
	 * @return List of parameter values in api representation
	 * @throws Exception
	 */
	@Override
	public List<Object> convertMethodParametersToApiRepresentation(
			MethodSignature sig,
			List<ParameterValue> parametersInTransportRepresentation)
			throws Exception {
		LinkedList<Object> llParamsInApiRep = new LinkedList<Object>();
		Iterator<ParameterInfo> parameterInfos = sig.getParameterInfos()
				.iterator();
		for (ParameterValue parameterInTransportRep : parametersInTransportRepresentation) {
			ParameterInfo paramInfo = parameterInfos.next();
			Object paramInApiRep = convertToApiRepresentation(paramInfo,
					parameterInTransportRep);
			llParamsInApiRep.add(paramInApiRep);
		}
		return llParamsInApiRep;
	}

	/**
	 * Converts parameter values from api representation into transport
	 * representation.
	 * 
	 * @param sig
	 *            The method signature of the furthermore to be called method
	 * @param parametersInApiRepresentation
	 *            The values in api representation
	 * @return List of parameter values in transport representation
	 * @throws Exception
	 */
	public List<ParameterValue> convertMethodParametersToTransportRepresentation(
			MethodSignature sig, List<Object> parametersInApiRepresentation)
			throws Exception {
		LinkedList<ParameterValue> llParamsInTransportRep = new LinkedList<ParameterValue>();
		Iterator<ParameterInfo> parameterInfos = sig.getParameterInfos()
				.iterator();
		for (Object parameterInApiRep : parametersInApiRepresentation) {
			ParameterInfo paramInfo = parameterInfos.next();
			ParameterValue paramInTransportRep = convertToTransportRepresentation(
					paramInfo, parameterInApiRep);
			llParamsInTransportRep.add(paramInTransportRep);
		}
		return llParamsInTransportRep;
	}

	/**
	 * Converts a complex {@link ParameterValue} as transmitted into api
	 * representation. Might be overriden for further conversion.
	 * 
	 * @param parameterInfo
	 *            Parameter information
	 * @param valueInTransportRepresentation
	 *            Parameter value
	 * @return Object representation
	 */
	public Object convertToApiRepresentation(ParameterInfo parameterInfo,
			ParameterValue valueInTransportRepresentation) {
		String strParamValue = valueInTransportRepresentation.getValue()
				.toString();
		if (parameterInfo.getApiRepresentationClass().equals(String.class)) {
			return strParamValue;
		}
		return gson.fromJson(strParamValue,
				parameterInfo.getApiRepresentationType());
	}

	/** {@inheritDoc} */
	@Override
	public ParameterValue convertToTransportRepresentation(
			ParameterInfo parameterInfo, Object valueInApiRepresentation) {
		String strParamInJson = null;
		if (parameterInfo.getApiRepresentationClass().equals(String.class)) {
			// a null String travels as empty text
			strParamInJson = valueInApiRepresentation == null ? ""
					: valueInApiRepresentation.toString();
		} else {
			strParamInJson = gson.toJson(valueInApiRepresentation);
		}
		return new ParameterValue(parameterInfo, strParamInJson);
	}
}
