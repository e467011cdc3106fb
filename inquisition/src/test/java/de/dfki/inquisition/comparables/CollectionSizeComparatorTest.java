/*
 * Checks that the comparator orders collections by element count alone, whatever their type or
 * contents.
 */
package de.dfki.inquisition.comparables;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class CollectionSizeComparatorTest {

  @SuppressWarnings("unchecked")
  @Test
  public void ordersCollectionsBySize() {
    // A list and a set are mixed in one list. Their sizes 3, 0 and 1 must sort to 0, 1, 3.
    List<Object> lCollections = new ArrayList<Object>(Arrays.asList(Arrays.asList(1, 2, 3), new HashSet<Object>(),
        Arrays.asList(1)));
    Collections.sort(lCollections, new CollectionSizeComparator());
    assertEquals(Arrays.asList(new HashSet<Object>(), Arrays.asList(1), Arrays.asList(1, 2, 3)), lCollections);
    // Collections of equal size compare as 0 even though their contents and types differ.
    assertEquals(0, new CollectionSizeComparator().compare(Arrays.asList(1), Collections.singleton(2)));
  }
}
