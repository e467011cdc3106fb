/*
 * Checks that a drag-and-drop wrapper offers a single data flavor for the wrapped object's class
 * and accepts any flavor of that exact class whatever its name. It must hand back the same
 * instance rather than a copy, and refuse a flavor of an interface the object implements.
 */
package de.dfki.inquisition.dnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UniversalTransferableTest {

  @Test
  public void transfersDataForItsExactClassOnly() throws Exception {
    ArrayList<String> data = new ArrayList<String>();
    UniversalTransferable transferable = new UniversalTransferable(data);
    DataFlavor flavor = transferable.getTransferDataFlavors()[0];
    assertArrayEquals(new DataFlavor[] { flavor }, transferable.getTransferDataFlavors());
    // The human-readable name differs from the offered flavor's, yet the flavor is still accepted,
    // so matching does not depend on the name.
    assertTrue(transferable.isDataFlavorSupported(new DataFlavor(ArrayList.class, "any name")));
    assertSame(data, transferable.getTransferData(flavor));
    DataFlavor listFlavor = new DataFlavor(List.class, "list");
    // ArrayList implements List, but a List flavor is refused, so the class must match exactly,
    // not by assignability.
    assertFalse(transferable.isDataFlavorSupported(listFlavor));
    try {
      transferable.getTransferData(listFlavor);
      // Reaching this line means no exception was thrown, and the AssertionError fails the test.
      throw new AssertionError();
    } catch (UnsupportedFlavorException e) {
    }
  }
}
