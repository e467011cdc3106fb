package de.dfki.delight;

/**
 * The classes that make up a delight set-up. One instance of each is created by the backend.
 */
public class DelightConfig {

	protected Class<?> m_methodAnalyzerClass;

	protected Class<?> m_handlerMethodInvocationManagerClass;

	protected Class<?> m_servletRequestHandlerClass;

	protected Class<?> m_parameterConversionManagerClass;

	public Class<?> getMethodAnalyzerClass() {
		return m_methodAnalyzerClass;
	}

	public Class<?> getHandlerMethodInvocationManagerClass() {
		return m_handlerMethodInvocationManagerClass;
	}

	public Class<?> getServletRequestHandlerClass() {
		return m_servletRequestHandlerClass;
	}

	public Class<?> getParameterConversionManagerClass() {
		return m_parameterConversionManagerClass;
	}
}
