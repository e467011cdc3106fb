package de.dfki.delight;

import de.dfki.delight.common.JsonParameterConversionManager;
import de.dfki.delight.common.NamedParameterHandlerMethodInvocationManager;
import de.dfki.delight.common.NamedParameterMethodAnalyzer;
import de.dfki.delight.server.JsonOverHttpServletRequestHandler;

/**
 * This class represents Delight's default configuration.
 * 
 * The idea is that this configuration will be provide a feature-wise complete delight.
 * Transport: JSON over HTTP
 * 
 * 
 */
@de.dfki.delight.annotation.DelightConfig(id = "json-over-http")
public class DefaultConfig implements ConfigProvider {

	@Override
	public DelightConfig getConfig() {
		return getConfigBuilder();
	}

	public DelightConfigBuilder getConfigBuilder() {
		return new DelightConfigBuilder()
				.setMethodAnalyzerClass(NamedParameterMethodAnalyzer.class)
				.setHandlerMethodInvocationManagerClass(
						NamedParameterHandlerMethodInvocationManager.class)
				.setServletRequestHandlerClass(
						JsonOverHttpServletRequestHandler.class)
				.setParameterConversionManagerClass(
						JsonParameterConversionManager.class);
	}

}
