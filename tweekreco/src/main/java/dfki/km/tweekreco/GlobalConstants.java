/*
 * Resolves a writable working directory when the class is first loaded and publishes paths under
 * it. The static block tries the configured service.dataDirectory, then the application directory,
 * then a base directory named after the app, stopping at the first writable one. It then copies
 * the bundled working-directory resources there and sets strDataPath and strLoggingConfigPath,
 * which stay null until this succeeds.
 */
package dfki.km.tweekreco;

import de.dfki.inquisition.file.FileUtils;
import de.dfki.inquisition.resources.ResourceUtilz;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class containing global static variables such as directory names etc.
 */
public class GlobalConstants  {

	/**
	 * Set before any work, so the block's body runs at most once even if initialisation is
	 * re-entered.
	 */
	protected static boolean bGlobalInitDone = false;
	public static String strDataPath;
	public static String strLoggingConfigPath;

	/**
	 * This block is executed before anything from GlobalConstants is used due to
	 * the static enclave.
	 */
	static {

		try {

			if (!bGlobalInitDone) {

				bGlobalInitDone = true;

				try {

					Properties propService = new Properties();
					try (InputStream inService = ResourceUtilz.getAvailableClassLoader().getResourceAsStream("service.properties")) {
						propService.load(inService);
					}

					// A missing key or missing properties file raises an exception here or just
					// below, and the catch turns it into the application-directory fallback.
					Object strServiceDataPath = propService.get("service.dataDirectory");

					Logger.getLogger(GlobalConstants.class.getName()).info("Configured app dir (will be used if it is writable: " + strServiceDataPath.toString());

					if(strServiceDataPath==null)
						throw new Exception();

					FileUtils.setInquisitionBaseDirectory(strServiceDataPath.toString());
				}
				catch (Exception exc ) {

					FileUtils.setInquisitionBaseDirectory(FileUtils.getAppDirectory());

				}	

				// Each check tests the current base directory ("." resolved against it), so a
				// later fallback runs only when the earlier choice is not writable.
				if(!(new File(FileUtils.addInquisitionBaseDir2RelativePath("."))).canWrite()) {
					FileUtils.setInquisitionBaseDirectory(FileUtils.getAppDirectory());
				}

				if(!(new File(FileUtils.addInquisitionBaseDir2RelativePath("."))).canWrite()) {
					FileUtils.setInquisitionBaseDirectoryAppName("tweekRecommender");
				}

				if(!(new File(FileUtils.addInquisitionBaseDir2RelativePath("."))).canWrite()) {

					throw new IllegalStateException( "Sadly no writable data directory was found. (configured directory, applications directory or home directory ). Configure a directory during build time of the war inside the service pom.xml by setting the service.dataDirectory property" );

				}

				Logger.getLogger(GlobalConstants.class.getName()).info("Current directory used by the app: "+FileUtils.addInquisitionBaseDir2RelativePath(".")+ ". Writable: " + (new File(FileUtils.addInquisitionBaseDir2RelativePath("."))).canWrite());

				ResourceUtilz.copyResources2Disk(
						"/tweekRecoWorkingDirContent",
						FileUtils.addInquisitionBaseDir2RelativePath("."),
						false);

				String strDataPathLocal = FileUtils.addInquisitionBaseDir2RelativePath("./tweekRecoData/");
				Logger.getLogger(GlobalConstants.class.getName()).info("Data path at " + strDataPathLocal  );							
				GlobalConstants.strDataPath = strDataPathLocal;

				strLoggingConfigPath = FileUtils.addInquisitionBaseDir2RelativePath("config/logging.properties");

			}

		} catch (Exception e) {
			// Without a data directory no path can be set, so the class fails to initialise.
			Logger.getLogger(GlobalConstants.class.getName()).log(Level.SEVERE, "Error", e);
			// The JVM then marks the class as failed, so later uses of any member throw
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}

	}

	/**
	 * Empty on purpose: calling it forces the static block to run first, if it has not already.
	 */
	public static void globalInit() {
	}
}
