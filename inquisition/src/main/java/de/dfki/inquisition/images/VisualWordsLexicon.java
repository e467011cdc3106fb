package de.dfki.inquisition.images;

import java.util.List;

/**
 * The visual words: cluster centres, each a double[].
 */
public class VisualWordsLexicon {

  protected List<double[]> m_lClusters;

  public VisualWordsLexicon(List<double[]> lClusters) {
    m_lClusters = lClusters;
  }

  public List<double[]> getClusters() {
    return m_lClusters;
  }

  public int size() {
    return m_lClusters.size();
  }
}
