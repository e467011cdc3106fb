/*
 * Orders collections by ascending size(), so sorting with it puts the smallest first; a
 * non-collection argument fails at the cast with ClassCastException.
 */
package de.dfki.inquisition.comparables;

import java.util.Collection;
import java.util.Comparator;

/**
 * Compares collections based on their size()
 *
 */
public class CollectionSizeComparator implements Comparator {

  @SuppressWarnings("unchecked")
  @Override
  public int compare(Object p1, Object p2) {
    Collection c1 = (Collection) p1; Collection c2 = (Collection) p2;
      if (c1.size() < c2.size()) return -1;
      if (c1.size() == c2.size()) return  0;
      return 1;
  }
}
