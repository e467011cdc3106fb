/*
 * Checks that the determiner gives a feature the index of its nearest cluster centre. The expected
 * index comes from a brute-force scan over 200 seeded random points in the unit cube. The
 * determiner must return -1 before any lexicon is set and for a feature of the wrong dimension.
 */
package de.dfki.inquisition.images;

import static org.junit.Assert.assertEquals;

import de.dfki.inquisition.images.surf.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class KDTreeDeterminerTest {

  @Test
  public void findsNearestClusterIndex() {
    KDTreeDeterminer determiner = new KDTreeDeterminer();
    // No lexicon has been set yet, so there is nothing to search and -1 is expected.
    assertEquals(-1, determiner.getClass(new Feature(new double[] { 1, 2, 3 })));
    Random random = new Random(3);
    List<double[]> lClusters = new ArrayList<double[]>();
    for (int i = 0; i < 200; i++)
      lClusters.add(new double[] { random.nextDouble(), random.nextDouble(), random.nextDouble() });
    determiner.setLexicon(new VisualWordsLexicon(lClusters));
    for (int q = 0; q < 100; q++) {
      double[] daFeature = { random.nextDouble(), random.nextDouble(), random.nextDouble() };
      int iNearest = 0;
      // Strict less-than keeps the lowest index when two clusters are equally near.
      for (int i = 1; i < lClusters.size(); i++)
        if (distance(lClusters.get(i), daFeature) < distance(lClusters.get(iNearest), daFeature))
          iNearest = i;
      assertEquals(iNearest, determiner.getClass(new Feature(daFeature)));
    }
    // A 2-dimensional feature against 3-dimensional clusters must yield -1 rather than an
    // exception.
    assertEquals(-1, determiner.getClass(new Feature(new double[] { 1, 2 })));
  }

  /**
   * Returns the squared Euclidean distance. Leaving out the square root keeps the same ordering,
   * which is all the nearest-cluster comparison needs.
   */
  static double distance(double[] a, double[] b) {
    double dSum = 0;
    for (int i = 0; i < a.length; i++)
      dSum += (a[i] - b[i]) * (a[i] - b[i]);
    return dSum;
  }
}
