/*
 * Stores the four component classes of a DelightConfig through setters that each return this, so a
 * whole configuration can be written as one chained expression and passed wherever a DelightConfig
 * is expected.
 */
package de.dfki.delight;

/**
 * A {@link DelightConfig} that is filled with fluent setters.
 */
public class DelightConfigBuilder extends DelightConfig {

	/**
	 * Only records the class; it is instantiated later, for example by the DelightBackend
	 * constructor.
	 */
	public DelightConfigBuilder setMethodAnalyzerClass(Class<?> methodAnalyzerClass) {
		m_methodAnalyzerClass = methodAnalyzerClass;
		return this;
	}

	public DelightConfigBuilder setHandlerMethodInvocationManagerClass(
			Class<?> handlerMethodInvocationManagerClass) {
		m_handlerMethodInvocationManagerClass = handlerMethodInvocationManagerClass;
		return this;
	}

	public DelightConfigBuilder setServletRequestHandlerClass(
			Class<?> servletRequestHandlerClass) {
		m_servletRequestHandlerClass = servletRequestHandlerClass;
		return this;
	}

	public DelightConfigBuilder setParameterConversionManagerClass(
			Class<?> parameterConversionManagerClass) {
		m_parameterConversionManagerClass = parameterConversionManagerClass;
		return this;
	}
}
