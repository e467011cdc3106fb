package de.dfki.inquisition.ui;

import de.dfki.inquisition.ui.tablelayout.TableLayoutUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Provides miscellaneous helper methods ("helper utils") that are helpful when doing Swing stuff (like checking
 * boundaries, layouting components, etc)
 * 
 */
public class SwingUtils {

	public static void main(String[] args) throws Exception {
		printLFDefaults();
	}

	/**
	 * Simple utility method to show all defaults defined by the currently installed look and feels.
	 */
	public static void printLFDefaults() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		UIDefaults defaults;
		UIManager.LookAndFeelInfo[] lookAndFeelInfos = UIManager.getInstalledLookAndFeels();
		for (UIManager.LookAndFeelInfo lookAndFeelInfo : lookAndFeelInfos) {
			System.out.println("--------------------------------- LookAndFeel: " + lookAndFeelInfo.getName()
					+ " ---------------------------------\n");
			// Each installed look and feel is instantiated reflectively just to read its defaults;
			// it is never installed.
			LookAndFeel lookAndFeel = (LookAndFeel) Class.forName(lookAndFeelInfo.getClassName()).newInstance();
			try {
				defaults = lookAndFeel.getDefaults();
			} catch (Exception e) {
				System.err.println("Exception during 'lookAndFeel.getDefaults()'");
				e.printStackTrace();
				// One look and feel that fails to give defaults is reported and skipped, so the
				// others still print.
				continue;
			}
			for (Map.Entry<Object, Object> entry : defaults.entrySet()) {
				System.out.println(entry.getKey() + ": \t\t\t\t\t\t" + entry.getValue());
			}
			System.out.println("################################################# \n\n\n");
		}
	}

	/**
	 * will add mouselistener before any other listener that are already added (e.g. if another listener is already in
	 * place and uses message boxes or wait cursor, the new listener will be executed before that listener)
	 * 
	 * @param component
	 *            aComponent
	 * @param mouseListener
	 *            a mouselistener
	 */
	public static void addMouseListenerAsFirst(Component component, MouseListener mouseListener) {
		// Taken as a snapshot before removal, so the loops below do not see the new listener.
		MouseListener[] mouselisteners = component.getMouseListeners();
		// remove any previous listeners to be able to store them sorted
		for (int i = 0; i < mouselisteners.length; i++) {
			component.removeMouseListener(mouselisteners[i]);
		}
		// add first
		component.addMouseListener(mouseListener);
		// re-add the previous listeners after the new one
		for (int z = 0; z < mouselisteners.length; z++) {
			// The old listeners are re-added in their original order, so only the new one moves;
			// their relative order is unchanged.
			component.addMouseListener(mouselisteners[z]);
		}
	}

	/**
	 * in contraria to 'getAllVisibleComponents', this method list all components, no matter if visible or not
	 * 
	 * @param parent
	 *            aComponent
	 * @return all compontents below the parent, including the parent
	 */
	public static ArrayList<Component> getAllComponents(Component parent) {
		ArrayList<Component> alComponents = new ArrayList<Component>();
		if (parent instanceof Container) {
			Container cont = ((Container) parent);
			Component[] components = cont.getComponents();
			for (int i = 0; i < components.length; i++) {
				Component comp = components[i];
				// Null children are skipped rather than added to the result.
				if (comp == null)
					continue;
				// Containers are not added here; the recursive call adds each one itself, after
				// its children.
				if (comp instanceof Container)
					alComponents.addAll(getAllComponents(comp));
				else
					alComponents.add(comp);
			}
		}
		// The parent always comes last (post-order), even when it has no children or is no
		// Container.
		alComponents.add(parent);
		return alComponents;
	}

	/**
	 * @param parent
	 *            aComponent
	 * @return all compontents below the parent, including the parent
	 */
	public static ArrayList<Component> getAllVisibleComponents(Component parent) {
		ArrayList<Component> alComponents = new ArrayList<Component>();
		if (parent instanceof Container) {
			Container cont = ((Container) parent);
			Component[] components = cont.getComponents();
			for (int i = 0; i < components.length; i++) {
				Component comp = components[i];
				// An invisible child hides its whole subtree. The parent itself is added
				// regardless of its own visibility.
				if (comp == null || comp.isVisible() == false)
					continue;
				if (comp instanceof Container)
					alComponents.addAll(getAllVisibleComponents(comp));
				else
					alComponents.add(comp);
			}
		}
		alComponents.add(parent);
		return alComponents;
	}

	/**
	 * Show a modal dialog with the JComponent-Instance as Content
	 * 
	 * @param parentComponent
	 *            determines the Frame in which the dialog is displayed; if null, or if the parentComponent has no
	 *            Frame, a default Frame is used
	 * @param dialogContent
	 *            the content (panel) shown by the dialog
	 * @param strTitle
	 *            the title of the dialog
	 * @param strButtonText
	 *            optional String array; if button texts are given, buttons will be added to the dialog; if no text is
	 *            given, no buttons but close buttons will be shown.
	 * @return if buttons (by text) are given, the respectively clicked button will be returned; else, an empty String
	 *         will be returned
	 */
	public static String showModalDialog(Component parentComponent, final Container dialogContent, String strTitle,
			final String... strButtonText) {
		// Integer.MAX_VALUE for both limits means the packed size is never capped.
		return showModalDialog(parentComponent, dialogContent, strTitle, Integer.MAX_VALUE, Integer.MAX_VALUE,
				strButtonText);
	}

	/**
	 * Show a modal dialog with the JComponent-Instance as Content
	 * 
	 * @param parentComponent
	 *            determines the Frame in which the dialog is displayed; if null, or if the parentComponent has no
	 *            Frame, a default Frame is used
	 * @param dialogContent
	 *            the content (panel) shown by the dialog
	 * @param strTitle
	 *            the title of the dialog
	 * @param iInitialMaxWidth
	 *            defines the maximum width for the initial size (when opening the dialog)
	 * @param iInitialMaxHeight
	 *            defines the maximum height for the initial size (when opening the dialog)
	 * @param strButtonText
	 *            optional String array; if button texts are given, buttons will be added to the dialog; if no text is
	 *            given, no buttons but close buttons will be shown.
	 * @return if buttons (by text) are given, the respectively clicked button will be returned; else, an empty String
	 *         will be returned
	 */
	public static String showModalDialog(Component parentComponent, final Container dialogContent, String strTitle,
			final int iInitialMaxWidth, final int iInitialMaxHeight, final String... strButtonText) {
		final StringBuffer strbButtonTextClicked = new StringBuffer();
		JOptionPane jOptionPane = new JOptionPane();
		// The JOptionPane only supplies the dialog window; its own content is replaced below.
		final JDialog dialog = jOptionPane.createDialog(parentComponent, strTitle);

		// All building, sizing and showing happens on the EDT. The modal setVisible(true) blocks until the dialog is
		// closed, so the clicked button's text is known once this runnable returns.
		Runnable dialogBuilder = new Runnable() {
			public void run() {
				// wrap it in a tablelayout (so that we can compute any preffered sizes from aContainer in the method
				// below)
				final JPanel contentPane = new JPanel();
				TableLayoutUtil.addTableLayout(contentPane, "f");
				TableLayoutUtil.addCompo(contentPane, dialogContent, "f,f", "f");
				JPanel buttonRow = null;
				// add buttons below content panel
				if (strButtonText.length > 0) {
					TableLayoutUtil.appendRows(contentPane, "4");
					buttonRow = TableLayoutUtil.appendSubPanelRow(contentPane, "p", "p");
					// The leading filler panel goes in a column given "f"; each button then gets a
					// "p" column followed by a 5px gap panel.
					TableLayoutUtil.addCompo(buttonRow, new JPanel(), "c,c", "f");
				}
				for (final String strAButtonText : strButtonText) {
					JButton button = new JButton(strAButtonText);
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// if we've got a wrapper...
							Window myWindow = SwingUtilities.getWindowAncestor(contentPane);
							// The dialog is closed first, then the clicked text is recorded in the
							// shared buffer.
							if (myWindow != null) {
								myWindow.setVisible(false);
								myWindow.dispose();
							}
							strbButtonTextClicked.append(strAButtonText);
						}
					});
					TableLayoutUtil.addCompo(buttonRow, button, "c,c", "p");
					TableLayoutUtil.addCompo(buttonRow, new JPanel(), "c,c", "5");
				}

				dialog.setContentPane(contentPane);
				dialog.setResizable(true);
				// pack
				dialog.pack();
				// not necessary: (except in conjunction with TableLayout?)
				dialog.getLayout().layoutContainer(dialog);

				// now check if size is ok
				Dimension size = dialog.getSize();
				boolean bResize = false;
				int iNewWidth = size.width;
				int iNewHeight = size.height;
				// Width and height are capped independently. Example: packed 800x600 with limits
				// 640x480 becomes 640x482.
				if (size.width > iInitialMaxWidth) {
					bResize = true;
					iNewWidth = iInitialMaxWidth;
				}
				if (size.height > iInitialMaxHeight) {
					bResize = true;
					iNewHeight = iInitialMaxHeight;
				}
				if (bResize) {
					// The extra 2px is added to the height only when a cap applies.
					dialog.setSize(new Dimension(iNewWidth, iNewHeight + 2));
				}
				// Refreshes the UI delegates of the new tree so it matches the current look and
				// feel before it is shown.
				SwingUtilities.updateComponentTreeUI(dialog);
				dialog.setVisible(true);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			dialogBuilder.run();
		else
			try {
				SwingUtilities.invokeAndWait(dialogBuilder);
			} catch (InterruptedException | InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		return strbButtonTextClicked.toString();
	}

	/**
	 * Returns a dialog or internal frame ancestor of aComponent, if there is one; else, returns null.
	 * 
	 * @param c
	 *            a component
	 * @return if there is a dialog or internal frame ancestor, the ancestor; else, null.
	 */
	public static Container getWindowInternalFrameAncestor(Component c) {
		// The search starts at the parent, so c itself is never returned even when it is a Window.
		Container p = c.getParent();

		while (p != null) {
			if (p instanceof Window || p instanceof JInternalFrame)
				return p;
			p = p.getParent();
		}

		return null;
	}

	/**
	 * packs the window ancestor of 'c' (Window or JInternalFrame).
	 * 
	 * @param c
	 *            a component
	 */
	public static void packWindowAncestorOf(Component c) {
		// if c is contained in an internal frame: pack them!
		final JInternalFrame internalFrameAncestor = (JInternalFrame) SwingUtilities.getAncestorOfClass(
				JInternalFrame.class, c);
		// An enclosing internal frame takes precedence over the outer window; only one of them is
		// packed.
		if (internalFrameAncestor != null) {
			// Packing is deferred to the EDT, so this method may be called from any thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					internalFrameAncestor.pack();
				}
			});
		} else {
			// if c is contained in an external window: pack that
			final Window window = SwingUtilities.getWindowAncestor(c);
			if (window != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						window.pack();
					}
				});
			}
		}
	}

	/**
	 * execute updateComponentTreeUI on the EDT Wrapper, since this method can be used from other than the EDT
	 * 
	 * @param zickigComponent
	 *            the component to update (including its children)
	 */
	public static void updateComponentTreeUILater(final Component zickigComponent) {
		// Returns at once; the update runs later on the EDT.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				SwingUtilities.updateComponentTreeUI(zickigComponent);
			}
		});
	}

	/**
	 * execute updateComponentTreeUI on the EDT Wrapper (waiting until it's finished), since this method can be used from
	 * other than the EDT
	 * 
	 * @param zickigComponent
	 *            the component to update (including its children)
	 * @throws InterruptedException
	 *             if interrupted while waiting
	 * @throws InvocationTargetException
	 *             if the update throws an exception
	 */
	public static void updateComponentTreeUIWait(final Component zickigComponent) throws InterruptedException,
			InvocationTargetException {
		// invokeAndWait must not be called from the EDT itself, so this variant is only for other
		// threads.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				SwingUtilities.updateComponentTreeUI(zickigComponent);
			}
		});
	}
}
