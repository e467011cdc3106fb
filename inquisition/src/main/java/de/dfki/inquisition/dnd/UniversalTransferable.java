/*
 * Wraps one arbitrary object for drag and drop and offers exactly one data flavor, built once from
 * the object's runtime class in the constructor. A receiver gets the object back only when it asks
 * for a flavor equal to that one; every other flavor is rejected with UnsupportedFlavorException.
 */
package de.dfki.inquisition.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable object for drag'n'drop which returns always one dataflavour depending on the class matching of the object
 *
 */
public class UniversalTransferable implements Transferable {
  Object      m_data4DnD;
  
  DataFlavor m_dataFlavor;
  
  public UniversalTransferable(Object data4DnD) {
    m_data4DnD = data4DnD;
    Class flavourClass = m_data4DnD.getClass();
    // The flavor follows the runtime class, so a subclass instance gets a different flavor than
    // its supertype would; null data fails here at getClass.
    m_dataFlavor = new DataFlavor(flavourClass, flavourClass.toString());
  }

  /* (non-Javadoc)
   * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
   */
  @Override
  public DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] flavours = { m_dataFlavor };
    return flavours;
  }

  /* (non-Javadoc)
   * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
   */
  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavor.equals(m_dataFlavor);
  }

  /* (non-Javadoc)
   * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
   */
  @Override
  public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
    if (!isDataFlavorSupported(flavor))  throw new UnsupportedFlavorException(flavor);
    return m_data4DnD;
  }
}
