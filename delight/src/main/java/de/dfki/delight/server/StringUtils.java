package de.dfki.delight.server;

public class StringUtils {

	/**
	 * Checks if a given string is null or just whitespace.
	 * 
	 * @param string2check
	 *            String to check
	 * @return TRUE if string is null or whitespace
	 */
	public static boolean nullOrWhitespace(String string2check) {
		return string2check == null || string2check.trim().length() <= 0;
	}

}
