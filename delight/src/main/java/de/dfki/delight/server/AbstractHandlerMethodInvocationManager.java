/*
 * Base for invocation managers that owns the handler map filled by
 * DelightBackend.addHandlerByClass, plus the converter and analyzer that the backend sets in the
 * Inject fields.
 */
package de.dfki.delight.server;

import de.dfki.delight.common.MethodAnalyzer;
import de.dfki.delight.common.ParameterConversionManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Keeps the handlers by name and the components a call needs.
 */
public abstract class AbstractHandlerMethodInvocationManager implements
		HandlerMethodInvocationManager {

	/**
	 * Handed out live by getRegisteredHandlers; a put under an existing name replaces that
	 * handler.
	 */
	private final Map<String, Object> m_hsHandlerName2Instance = new HashMap<String, Object>();

	/**
	 * Stays null until the backend's injection pass has run.
	 */
	@Inject
	private ParameterConversionManager m_parameterConversionManager;

	@Inject
	private MethodAnalyzer m_methodAnalyzer;

	@Override
	public Map<String, Object> getRegisteredHandlers() {
		return m_hsHandlerName2Instance;
	}

	public ParameterConversionManager getParameterConversionManager() {
		return m_parameterConversionManager;
	}

	public MethodAnalyzer getMethodAnalyzer() {
		return m_methodAnalyzer;
	}
}
