package de.dfki.inquisition.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * File helpers, and the inquisition base directory against which relative data paths are resolved.
 */
public class FileUtils {

	protected static String m_strInquisitionBaseDir = getAppDirectory();

	/**
	 * @param dir
	 *            a directory
	 * @return every directory and file below dir, at any depth
	 */
	public static ArrayList<File> getAllDirsAndFiles(File dir) {
		ArrayList<File> alDirsAndFiles = new ArrayList<File>();
		File[] subFiles = dir.listFiles();
		if (subFiles == null)
			return alDirsAndFiles;
		for (File subFile : subFiles) {
			alDirsAndFiles.add(subFile);
			if (subFile.isDirectory())
				alDirsAndFiles.addAll(getAllDirsAndFiles(subFile));
		}
		return alDirsAndFiles;
	}

	/**
	 * Writes the stream into the file and closes the stream.
	 */
	public static void inputStream2File(InputStream inputStream, String strFilePath) throws IOException {
		org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, new File(strFilePath));
	}

	public static void setInquisitionBaseDirectory(String strDir) {
		m_strInquisitionBaseDir = strDir;
	}

	/**
	 * Sets the base directory to a folder named after the app in the user's home directory, creating it if missing.
	 */
	public static void setInquisitionBaseDirectoryAppName(String strAppName) {
		File appDir = new File(System.getProperty("user.home"), strAppName);
		appDir.mkdirs();
		setInquisitionBaseDirectory(appDir.getPath());
	}

	/**
	 * @return the path itself if it is absolute, else the path resolved against the base directory
	 */
	public static String addInquisitionBaseDir2RelativePath(String strPath) {
		if (new File(strPath).isAbsolute())
			return strPath;
		return Paths.get(m_strInquisitionBaseDir).resolve(strPath).normalize().toString();
	}

	/**
	 * @return the directory the application runs in, i.e. the working directory
	 */
	public static String getAppDirectory() {
		return System.getProperty("user.dir");
	}
}
