package de.dfki.inquisition.text;

import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

  /**
   * @return true if the string is null or just whitespace
   */
  public static boolean nullOrWhitespace(String string2check) {
    return string2check == null || string2check.trim().length() == 0;
  }

  /**
   * @return the number with its digits grouped in thousands, e.g. 1,234,567
   */
  public static String beautifyNumber(int iNumber) {
    return String.format(Locale.ENGLISH, "%,d", iNumber);
  }
}
