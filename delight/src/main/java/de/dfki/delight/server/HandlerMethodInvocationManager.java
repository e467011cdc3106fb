package de.dfki.delight.server;

import de.dfki.delight.common.ParameterValue;

import java.util.List;
import java.util.Map;

/**
 * Calls the methods of the registered handlers.
 */
public interface HandlerMethodInvocationManager {

	ParameterValue performCall(String handlerName, String methodName,
			List<ParameterValue> paramsInTransportRepresentation)
			throws Throwable;

	/**
	 * @return the handlers by name; a handler put into this map is registered
	 */
	Map<String, Object> getRegisteredHandlers();
}
