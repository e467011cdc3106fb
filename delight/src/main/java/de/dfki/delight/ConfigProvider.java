package de.dfki.delight;

/**
 * Provides a delight configuration.
 */
public interface ConfigProvider {

	DelightConfig getConfig();
}
