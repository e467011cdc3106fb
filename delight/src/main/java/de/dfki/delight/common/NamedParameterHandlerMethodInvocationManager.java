package de.dfki.delight.common;

import com.thoughtworks.paranamer.AdaptiveParanamer;
import com.thoughtworks.paranamer.AnnotationParanamer;
import com.thoughtworks.paranamer.BytecodeReadingParanamer;
import com.thoughtworks.paranamer.CachingParanamer;
import com.thoughtworks.paranamer.Paranamer;

import de.dfki.delight.DelightException;
import de.dfki.delight.server.AbstractHandlerMethodInvocationManager;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

/**
 * 
 * The parameters will be mapped by their name, not the position. It is assumed
 * that the calling client will not call a method with e.g. wrong parameters.
 * 
 * 
 */
public class NamedParameterHandlerMethodInvocationManager extends
		AbstractHandlerMethodInvocationManager {

	private Paranamer mParanamer = null;

	@PostConstruct
	public void initialize() {
		mParanamer = new CachingParanamer(new AdaptiveParanamer(
				new AnnotationParanamer(), new BytecodeReadingParanamer()));
	}

	/**
	 * Performs a handler method call
	 * 
	 * @param handlerName
	 * @param methodName
	 * @param paramsInTransportRepresentation
	 * @return Return value in transport representation
	 * @throws Throwable
	 */
	public ParameterValue performCall(String handlerName, String methodName,
			List<ParameterValue> paramsInTransportRepresentation)
			throws Throwable {
		Object handler = findHandler(handlerName);
		Method methodToCall = findMethodToCall(handler, methodName,
				paramsInTransportRepresentation);
		ParameterConversionManager pcm = getParameterConversionManager();
		MethodAnalyzer methodAnalyzer = getMethodAnalyzer();
		MethodSignature methodSignature = methodAnalyzer
				.analyzeMethod(methodToCall);
		List<Object> parametersInApiRepresentation = pcm
				.convertMethodParametersToApiRepresentation(methodSignature,
						paramsInTransportRepresentation);
		Object returnValue = null;
		Object[] args = parametersInApiRepresentation.toArray();
		try {
			returnValue = methodToCall.invoke(handler, args);
		} catch (Exception e) {
			throw new DelightException(String.format(
					"Error invoking handler method '%s' in handler '%s'",
					methodName, handlerName), e);
		}
		return pcm.convertToTransportRepresentation(
				methodSignature.getReturnParameterInfo(), returnValue);
	}

	/**
	 * Look-up and retrieve method-invocation-relevant objects
	 * 
	 * @param handlerName
	 *            Name of the handler that was addressed
	 * @return Handler reference
	 * @throws DelightException
	 *             If no handler with given name found
	 */
	public Object findHandler(String handlerName) throws DelightException {
		Object handler = getRegisteredHandlers().get(handlerName);
		if (handler == null) {
			throw new DelightException(String.format(
					"No handler with id '%s' found.", handlerName));
		}
		return handler;
	}

	/**
	 * Searches a {@link Method} by according identifiers within a given handler
	 * 
	 * @param handler
	 *            Handler reference
	 * @param methodName
	 *            the name of the to be called method
	 * @param paramsInTransportRepresentation
	 *            the parameters which are intended to be applied (in
	 *            transport-representation, used for method search and sorting
	 *            the names/values according the to be invoked method's
	 *            parameter order
	 * @return The method to invoke
	 * @throws DelightException
	 */
	public Method findMethodToCall(Object handler, String methodName,
			List<ParameterValue> paramsInTransportRepresentation)
			throws DelightException {
		HashSet<String> hsParamNamesFromTransport = new HashSet<String>(
				paramsInTransportRepresentation.size());
		for (ParameterValue paramInTransport : paramsInTransportRepresentation) {
			String strParameterName = paramInTransport.getParameterInfo()
					.getParameterName();
			if (strParameterName != null) {
				hsParamNamesFromTransport.add(strParameterName);
			}
		}
		Method[] methods = handler.getClass().getMethods();
		for (Method method : methods) {
			if (!method.getName().equals(methodName)) {
				continue;
			}
			if (method.getDeclaringClass().equals(Object.class)) {
				continue;
			}
			final String[] straParameterNames = mParanamer
					.lookupParameterNames(method, false);
			// if no usable name meta data retrieved -> take the first method
			// with same name and number of parameters
			if (straParameterNames == null
					|| method.getParameterTypes().length != straParameterNames.length
					|| hsParamNamesFromTransport.size() != paramsInTransportRepresentation
							.size()) {
				// names not available, simply take according number of params
				if (method.getParameterTypes().length == paramsInTransportRepresentation
						.size()) {
					return method;
				} else {
					continue;
				}
			}
			// check if parameters names equal
			Set<String> hsParamNamesFromMethod = new HashSet<String>();
			for (String strParamName : straParameterNames) {
				hsParamNamesFromMethod.add(strParamName);
			}
			if (!hsParamNamesFromTransport.equals(hsParamNamesFromMethod)) {
				continue;
			}
			// parameter names equal --> sort
			// invocation-values according method's parameter order
			for (int i = 0; i < straParameterNames.length; i++) {
				String strParamFromMethod = straParameterNames[i];
				for (int z = 0; z < paramsInTransportRepresentation.size(); z++) {
					ParameterValue paramValue = paramsInTransportRepresentation
							.get(z);
					if (strParamFromMethod.equals(paramValue.getParameterName())) {
						paramsInTransportRepresentation.remove(z);
						paramsInTransportRepresentation.add(paramValue);
						break;
					}
				}
			}
			return method;
		}
		LinkedList<String> llParameterNames = new LinkedList<String>();
		for (ParameterValue paramValue : paramsInTransportRepresentation) {
			llParameterNames.add(paramValue.getParameterName());
		}
		throw new DelightException(String.format(
				"No method with name '%s' and parameters %s found in handler class '%s'",
				methodName, llParameterNames, handler.getClass().getName()));
	}
}
