/*
 * createArray returns the varargs array itself; createHashSet copies the elements into a new
 * HashSet, dropping duplicates.
 */
package de.dfki.inquisition.collections;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Shortcuts to create arrays and collections.
 */
public class CollectionUtilz {

  @SafeVarargs
  public static <T> T[] createArray(T... elements) {
    return elements;
  }

  @SafeVarargs
  public static <T> HashSet<T> createHashSet(T... elements) {
    return new HashSet<T>(Arrays.asList(elements));
  }
}
