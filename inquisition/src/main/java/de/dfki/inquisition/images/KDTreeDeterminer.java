/*
 * Maps an image feature to the index of the nearest cluster centre of a visual-words lexicon,
 * using a k-d tree that setLexicon builds. Until a non-empty lexicon has been set, or when a
 * feature's length differs from the tree's dimension, getClass returns -1.
 */
package de.dfki.inquisition.images;

import de.dfki.inquisition.images.surf.Feature;

import edu.wlu.cs.levy.CG.KDTree;
import edu.wlu.cs.levy.CG.KeyDuplicateException;
import edu.wlu.cs.levy.CG.KeySizeException;

import java.util.logging.Logger;

/**
 * VisualWordsDeterminer for the use of KDTree on an image
 * 
 *
 */
public class KDTreeDeterminer implements VisualWordsDeterminer {

  private final static Logger logger = Logger.getLogger(KDTreeDeterminer.class.getName());
  
  private KDTree<Integer> kdtree = null;
  
  @Override
  public int getClass(Feature feat) {
    if (kdtree != null)
      try {
        return kdtree.nearest(feat.getData());
        
      } catch (KeySizeException e) {
        logger.warning("Execption when determining nearest neighbor!");
        return -1;
      }
    else 
      return -1;
  }
  
  @Override
  public void setLexicon(VisualWordsLexicon vwl) {
    if (vwl.size() > 0) {
      // The tree's dimension comes from the first cluster; clusters of another length are skipped,
      // and a duplicate key keeps the index that was inserted first.
      kdtree = new KDTree<Integer>(vwl.getClusters().get(0).length);
      for (int i = 0; i < vwl.getClusters().size(); i++) {
        try {
          kdtree.insert(vwl.getClusters().get(i), i);
        } catch (KeySizeException e) {
          logger.fine("Key has wrong size!");
        } catch (KeyDuplicateException e) {
          logger.fine("Key was already added to KDtree!");
        }
      }
    }
  }
}
