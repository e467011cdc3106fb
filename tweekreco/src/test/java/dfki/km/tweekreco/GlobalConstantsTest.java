/*
 * Checks that globalInit uses the data directory named in service.properties on the classpath,
 * puts data under tweekRecoData and writes a logging configuration into config.
 */
package dfki.km.tweekreco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class GlobalConstantsTest {

	@Test
	public void usesConfiguredDirectoryAndCopiesWorkingDirContent() throws Exception {
		Properties properties = new Properties();
		properties.load(getClass().getResourceAsStream("/service.properties"));
		File dataDirectory = new File(properties.getProperty("service.dataDirectory"));
		// Created first so the configured directory exists before globalInit runs.
		dataDirectory.mkdirs();

		GlobalConstants.globalInit();
		assertEquals(new File(dataDirectory, "tweekRecoData").getPath(), GlobalConstants.strDataPath);
		File loggingConfig = new File(dataDirectory, "config/logging.properties");
		assertEquals(loggingConfig.getPath(), GlobalConstants.strLoggingConfigPath);
		Properties loggingProperties = new Properties();
		loggingProperties.load(new FileInputStream(loggingConfig));
		// A "handlers" key shows the copied file holds a real logging configuration.
		assertTrue(loggingProperties.containsKey("handlers"));
	}
}
