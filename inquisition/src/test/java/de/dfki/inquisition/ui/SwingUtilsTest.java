/*
 * Checks Swing helpers. A modal dialog must return the text of the clicked button. Components are
 * listed in post-order, with and without hidden subtrees. A mouse listener can be put ahead of
 * existing ones. Other tests cover finding and packing the nearest window or internal frame
 * ancestor, refreshing the UI delegates of a component tree now or later, and a main method that
 * prints look-and-feel defaults. Tests that build frames or show dialogs need a graphics
 * environment.
 */
package de.dfki.inquisition.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;

import org.junit.Test;

public class SwingUtilsTest {

	@Test
	public void modalDialogReturnsClickedButtonText() throws Exception {
		final JLabel content = new JLabel("content");
		// Filled on the event thread by the clicker and read on the test thread only after join,
		// which makes the writes visible there.
		final Rectangle[] raBounds = new Rectangle[3];
		// showModalDialog blocks the test thread until the dialog closes, so the click has to come
		// from another thread.
		Thread clicker = new Thread() {
			public void run() {
				try {
					// Polls every 50 ms until the content is showing, which means the dialog is on
					// screen.
					while (!content.isShowing())
						Thread.sleep(50);
					// The search, measuring and click run on the event dispatch thread, where
					// Swing components must be used; invokeAndWait keeps the clicker waiting until
					// they are done.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							Window dialog = SwingUtilities.getWindowAncestor(content);
							JButton okButton = null;
							for (Component component : SwingUtils.getAllComponents(dialog))
								if (component instanceof JButton && ((JButton) component).getText().equals("OK"))
									okButton = (JButton) component;
							// Both rectangles are converted to dialog coordinates so that content
							// and button can be compared even though they have different parents.
							raBounds[0] = SwingUtilities.convertRectangle(content.getParent(), content.getBounds(), dialog);
							raBounds[1] = SwingUtilities.convertRectangle(okButton.getParent(), okButton.getBounds(), dialog);
							raBounds[2] = ((JDialog) dialog).getContentPane().getBounds();
							// The click must close the dialog and make showModalDialog return
							// "OK".
							okButton.doClick();
						}
					});
				} catch (Exception e) {
					// An exception here ends the clicker thread without a click and is not passed
					// on to the test thread.
					throw new RuntimeException(e);
				}
			}
		};
		clicker.start();
		// The buttons are passed in the order Cancel, OK, and the returned text must be the
		// clicked one.
		assertEquals("OK", SwingUtils.showModalDialog(null, content, "title", "Cancel", "OK"));
		// Waiting for the clicker guarantees that raBounds is filled before it is read.
		clicker.join();
		// the buttons sit below the content, on the right, "OK" last with a 5 pixel gap to the edge
		assertTrue(raBounds[1].y >= raBounds[0].y + raBounds[0].height + 4);
		assertEquals(raBounds[2].width - 5, raBounds[1].x + raBounds[1].width);
	}

	@Test
	public void listsComponentsPostOrder() {
		JPanel parent = new JPanel();
		JLabel label = new JLabel();
		JPanel child = new JPanel();
		JButton hidden = new JButton();
		parent.add(label);
		parent.add(child);
		child.add(hidden);
		// In post-order each child comes before its parent, so hidden precedes child, and the root
		// itself is listed last.
		assertEquals(Arrays.asList(label, hidden, child, parent), SwingUtils.getAllComponents(parent));
		// Hiding child drops it and everything inside it from the visible list, even though
		// hidden's own visible flag is still true.
		child.setVisible(false);
		assertEquals(Arrays.asList(label, parent), SwingUtils.getAllVisibleComponents(parent));
	}

	@Test
	public void addsMouseListenerFirst() {
		JLabel label = new JLabel();
		MouseListener first = new MouseAdapter() {
		}, second = new MouseAdapter() {
		}, newFirst = new MouseAdapter() {
		};
		label.addMouseListener(first);
		label.addMouseListener(second);
		SwingUtils.addMouseListenerAsFirst(label, newFirst);
		// getMouseListeners reports registration order: newFirst must lead, and first and second
		// keep their order.
		assertArrayEquals(new MouseListener[] { newFirst, first, second }, label.getMouseListeners());
	}

	@Test
	public void findsAndPacksWindowAncestors() throws Exception {
		JLabel label = new JLabel("a label");
		JInternalFrame internalFrame = new JInternalFrame();
		internalFrame.getContentPane().add(label);
		JFrame frame = new JFrame();
		frame.getContentPane().add(internalFrame);
		// The label's nearest ancestor is the internal frame. For the internal frame itself the
		// search goes on to the enclosing JFrame. A top-level frame has no such ancestor, so null
		// is expected.
		assertSame(internalFrame, SwingUtils.getWindowInternalFrameAncestor(label));
		assertSame(frame, SwingUtils.getWindowInternalFrameAncestor(internalFrame));
		assertNull(SwingUtils.getWindowInternalFrameAncestor(frame));

		// Shrinking the internal frame to 1x1 makes a pack visible as a change of size.
		internalFrame.setSize(1, 1);
		SwingUtils.packWindowAncestorOf(label);
		// The empty task waits until everything queued on the event thread before it has run,
		// including any pack queued there.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// A packed container takes its preferred size.
		assertEquals(internalFrame.getPreferredSize(), internalFrame.getSize());

		JLabel frameLabel = new JLabel("another label");
		JFrame otherFrame = new JFrame();
		otherFrame.getContentPane().add(frameLabel);
		otherFrame.setSize(new Dimension(1, 1));
		// Here the nearest ancestor is a JFrame, so that frame is what gets packed.
		SwingUtils.packWindowAncestorOf(frameLabel);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals(otherFrame.getPreferredSize(), otherFrame.getSize());
		// Both frames are disposed to release their native resources.
		frame.dispose();
		otherFrame.dispose();
	}

	@Test
	public void updatesComponentTreeUI() throws Exception {
		JPanel panel = new JPanel();
		JButton button = new JButton();
		panel.add(button);
		// A plain Basic delegate is installed so the test can tell whether the tree update
		// replaced it.
		BasicButtonUI foreignUI = new BasicButtonUI();
		button.setUI(foreignUI);
		// The Wait variant must have replaced the delegate before it returns; the Later variant
		// below needs the event queue flushed first.
		SwingUtils.updateComponentTreeUIWait(panel);
		assertTrue(button.getUI() != foreignUI);

		button.setUI(foreignUI);
		SwingUtils.updateComponentTreeUILater(panel);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertTrue(button.getUI() != foreignUI);
	}

	@Test
	public void mainPrintsLookAndFeelDefaults() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			SwingUtils.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// Metal is the look and feel the output must name.
		assertTrue(out.toString().contains("LookAndFeel: Metal"));
		assertTrue(out.toString().contains("Button.font"));
	}
}
