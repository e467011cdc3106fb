package de.dfki.inquisition.resources;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Provides some resource utility features that, for instance, allow to copy resources from a resource jar to disk.
 * 
 */
public class ResourceUtilz {
	/**
	 * Utility method to properly copy resources from within the resources distribution to disk. The reason is that -
	 * when using 'getResource(...)' you cannot directly iterate/list the directory entries.<br>
	 * Further, if bOverwrite is false, this method will only copy files that do not exist in the target dir (this is
	 * helpful, since files might have been modified by the user they should not be overwritten).
	 * 
	 * @param strResourcePath
	 *            the directory in the resource distribution to copy (relative to the Java class loader's root)
	 * @param strTargetDir
	 *            the directory that resourcePath will be placed into
	 * @param bOverwrite
	 *            if set to true, will overwrite files upon copy (not only if they not exist)
	 * @throws Exception
	 *             in case anything goes wrong
	 */
	public static void copyResources2Disk(String strResourcePath, String strTargetDir, boolean bOverwrite)
			throws Exception {
		// Only feeds the log text below; the copy rules use bOverwrite directly.
		String strOverwrite = "";
		if (bOverwrite)
			strOverwrite = "and overwrite ";
		// just a small info message when copying to a dir that doesn't exist
		if (!new File(strTargetDir).exists())
			Logger.getLogger(ResourceUtilz.class.getName()).info(
					">>> Will initially copy " + strOverwrite + "resources (default configurations, etc) to "
							+ strTargetDir + "<<<");

		ClassLoader classLoader = getAvailableClassLoader();

		// ClassLoader resource names take no leading slash, so "/conf" is looked up as "conf".
		if (strResourcePath.startsWith("/"))
			strResourcePath = strResourcePath.substring(1);
		// A null URL means the path is not on the class path at all; this is the only check made
		// before any copying.
		URL dirURL = classLoader.getResource(strResourcePath);
		if (dirURL == null) {
			throw new Exception("the URL for the resource path '" + strResourcePath + "' was null.");
		}

		// 1) handle the case where the strResourcePath to copy is simply on disk
		if (dirURL.getProtocol().equals("file")) {
			File fileInResourcePath = new File(dirURL.toURI());
			if (fileInResourcePath.isFile()) {
				// A single file is copied straight into the target dir, with no exists check.
				FileUtils.copyFileToDirectory(fileInResourcePath, new File(strTargetDir));
			} else if (fileInResourcePath.isDirectory()) {
				ArrayList<File> alAllDirsAndFiles = de.dfki.inquisition.file.FileUtils
						.getAllDirsAndFiles(fileInResourcePath);
				for (File subFile : alAllDirsAndFiles) {
					// Maps each source path onto the target by swapping the root prefix. Quoting
					// keeps backslashes and '$' in paths literal. Example: root /x/res, sub
					// /x/res/a/b.txt, target /t gives /t/a/b.txt.
					String strNewPath = subFile.getPath().replaceFirst(
							Pattern.quote(fileInResourcePath.getPath()),
							Matcher.quoteReplacement(strTargetDir));
					File newFile = new File(strNewPath);
					if (subFile.isDirectory()) {
						newFile.mkdirs();
					} else {
						// Parents are created here too, so a file is handled correctly even if it
						// comes before its own directory in the list.
						newFile.getParentFile().mkdirs();
						// Existing files are kept unless bOverwrite, so user edits survive a
						// re-copy.
						if (bOverwrite || !newFile.exists()) {
							FileUtils.copyFileToDirectory(subFile, newFile.getParentFile());
						}
					}
				}
			}
		}
		// 2) handle the case where the strResourcePath goes from a jar
		if (dirURL.getProtocol().equals("jar")) {
			// A jar URL path looks like "file:/x/app.jar!/res/conf". The part before '!' locates
			// the jar, and the prefix is then stripped to leave a plain path.
			String strJarPath = dirURL.getPath().substring(0, dirURL.getPath().indexOf("!"));
			if (strJarPath.startsWith("file:"))
				strJarPath = strJarPath.substring(5);
			else if (strJarPath.startsWith("jar:"))
				strJarPath = strJarPath.substring(4);
			// if its an URL, we first need to copy the entire jar locally, to be able to process it
			String strTmpJarPath = null;
			// JarFile needs a local file, so a remote jar is downloaded to a temp file first and
			// processed from there.
			if (strJarPath.startsWith("http://")) { // local copy
				strTmpJarPath = File.createTempFile("tmpJarDeleteMeIfYouSeeMe", null).getAbsolutePath();
				de.dfki.inquisition.file.FileUtils.inputStream2File(new URL(strJarPath).openStream(), strTmpJarPath);
				strJarPath = strTmpJarPath;
			}
			// URL paths are percent-encoded, e.g. a space as %20, and must be decoded before being
			// used as a file name.
			JarFile jarFile = new JarFile(URLDecoder.decode(strJarPath, "UTF-8"));
			try {
				Enumeration<JarEntry> allJarEntries = jarFile.entries();
				String strResourcePathNoLeadingSlash = strResourcePath;
				if (strResourcePath.startsWith("/"))
					strResourcePathNoLeadingSlash = strResourcePath.substring(1);
				while (allJarEntries.hasMoreElements()) {
					String strJarEntryName = allJarEntries.nextElement().getName();

					int indexOfPath = strJarEntryName.indexOf(strResourcePathNoLeadingSlash);
					int iPathEnd = indexOfPath + strResourcePathNoLeadingSlash.length();
					// Index 0 or 1 accepts entry names with or without a leading slash before the
					// resource path. A sibling whose name merely starts with the path is left out.
					if ((indexOfPath == 0 || indexOfPath == 1) && (iPathEnd == strJarEntryName.length()
							|| strJarEntryName.charAt(iPathEnd) == '/' || strResourcePathNoLeadingSlash.endsWith("/"))) {
						// if it starts with a slash
						String strEntryWithoutPrefix = strJarEntryName.replaceFirst(strResourcePathNoLeadingSlash, "");
						if (strEntryWithoutPrefix.startsWith("/"))
							strEntryWithoutPrefix = strEntryWithoutPrefix.substring(1);

						// Entries ending in '/' are directories and only create the matching target
						// dir.
						if (strJarEntryName.endsWith("/")) {
							new File(strTargetDir + ('/' + strEntryWithoutPrefix)).mkdirs();
							continue;
						}
						String strNewFilePath = strTargetDir + ('/' + strEntryWithoutPrefix);
						// create parent dirs
						if (bOverwrite || !new File(strNewFilePath).exists()) {
							new File(strNewFilePath).getParentFile().mkdirs();
							// Content is read through the class loader by entry name, not from jarFile.
							InputStream jarEntryStream = classLoader.getResourceAsStream(strJarEntryName);
							de.dfki.inquisition.file.FileUtils.inputStream2File(jarEntryStream, strNewFilePath);
						}
					}
				}
			} finally {
				jarFile.close();
			}
			// Only a temp jar downloaded above is removed; a local jar is never touched.
			if (strTmpJarPath != null) {
				try {
					if (!new File(strTmpJarPath).delete())
						new File(strTmpJarPath).deleteOnExit();
				} catch (Exception e) {
					try {
						new File(strTmpJarPath).deleteOnExit();
					} catch (Exception e1) {
						Logger.getLogger(ResourceUtilz.class.getName()).log(Level.FINE, "Error", e1);
					}
				}
			}
		}
		// Any protocol other than file or jar ends here, after nothing has been copied.
		if (dirURL.getProtocol().equals("jar") == false && !dirURL.getProtocol().equals("file")) {
			throw new UnsupportedOperationException("Cannot list and copy files for URL " + dirURL);
		}
	}

	/**
	 * Returns a Java class loader that should be used.
	 */
	public static ClassLoader getAvailableClassLoader() {
		// The bootstrap loader shows up as null here, hence the fallbacks.
		ClassLoader classLoader = Class.class.getClassLoader();
		if (classLoader == null)
			classLoader = ResourceUtilz.class.getClassLoader();
		if (classLoader == null)
			classLoader = new ResourceUtilz().getClass().getClassLoader();

		return classLoader;
	}
}
