package de.dfki.inquisition.images;

import de.dfki.inquisition.images.surf.Feature;

/**
 * Determines the visual word of a feature.
 */
public interface VisualWordsDeterminer {

  /**
   * @return the index of the visual word in the lexicon, -1 for none
   */
  int getClass(Feature feat);

  void setLexicon(VisualWordsLexicon vwl);
}
