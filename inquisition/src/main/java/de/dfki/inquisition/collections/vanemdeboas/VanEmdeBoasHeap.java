package de.dfki.inquisition.collections.vanemdeboas;

import java.util.NoSuchElementException;

/**
 * Max heap of int keys on a van Emde Boas tree over the keys 0 to start+length-1. A key inserted
 * several times is kept as often as inserted.
 */
public class VanEmdeBoasHeap {

  /**
   * A van Emde Boas tree over the universe 0..2^iBits-1, each key held at most once. The minimum is
   * kept here only, not in a cluster.
   */
  private static class Node {
    final int iBits;

    int       iMin = -1;

    int       iMax = -1;

    Node      summary;

    Node[]    clusters;

    Node(int iBits) {
      this.iBits = iBits;
      if (iBits > 1)
        clusters = new Node[1 << (iBits - iBits / 2)];
    }

    int high(int x) {
      return x >>> (iBits / 2);
    }

    int low(int x) {
      return x & ((1 << (iBits / 2)) - 1);
    }

    int index(int iHigh, int iLow) {
      return (iHigh << (iBits / 2)) | iLow;
    }

    void insert(int x) {
      if (iMin == -1) {
        iMin = iMax = x;
        return;
      }
      if (x < iMin) {
        int iOldMin = iMin;
        iMin = x;
        x = iOldMin;
      }
      if (iBits > 1) {
        int iHigh = high(x);
        if (clusters[iHigh] == null)
          clusters[iHigh] = new Node(iBits / 2);
        if (clusters[iHigh].iMin == -1) {
          if (summary == null)
            summary = new Node(iBits - iBits / 2);
          summary.insert(iHigh);
        }
        clusters[iHigh].insert(low(x));
      }
      if (x > iMax)
        iMax = x;
    }

    void delete(int x) {
      if (iMin == iMax) {
        iMin = iMax = -1;
        return;
      }
      if (iBits == 1) {
        iMin = iMax = (x == 0) ? 1 : 0;
        return;
      }
      if (x == iMin) {
        // the smallest key in the clusters becomes the new minimum and leaves its cluster
        int iFirstCluster = summary.iMin;
        x = index(iFirstCluster, clusters[iFirstCluster].iMin);
        iMin = x;
      }
      int iHigh = high(x);
      clusters[iHigh].delete(low(x));
      if (clusters[iHigh].iMin == -1) {
        summary.delete(iHigh);
        if (x == iMax)
          iMax = summary.iMax == -1 ? iMin : index(summary.iMax, clusters[summary.iMax].iMax);
      } else if (x == iMax) {
        iMax = index(iHigh, clusters[iHigh].iMax);
      }
    }
  }

  protected Node  m_root;

  /** How often each key is in the heap */
  protected int[] m_iaKeyCounts;

  /**
   * @param start Lowest key to hold; the keys below it fit as well
   * @param length Number of keys from start on
   */
  public VanEmdeBoasHeap(int start, int length) {
    int iUniverseSize = start + length;
    int iBits = 1;
    while ((1 << iBits) < iUniverseSize)
      iBits++;
    m_root = new Node(iBits);
    m_iaKeyCounts = new int[iUniverseSize];
  }

  public void insert(int iKey) {
    if (m_iaKeyCounts[iKey]++ == 0)
      m_root.insert(iKey);
  }

  /**
   * @return the largest key
   * @throws NoSuchElementException if the heap is empty
   */
  public int findMax() {
    if (m_root.iMax == -1)
      throw new NoSuchElementException("the heap is empty");
    return m_root.iMax;
  }

  /**
   * Removes one occurrence of the largest key.
   * 
   * @return the largest key
   * @throws NoSuchElementException if the heap is empty
   */
  public int extractMax() {
    int iMax = findMax();
    if (--m_iaKeyCounts[iMax] == 0)
      m_root.delete(iMax);
    return iMax;
  }
}
