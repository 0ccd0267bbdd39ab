/*
 * A child-JVM program that drives the Swing uninstall wizard inside its own JVM. main starts
 * JaltatiaInstaller, waits for the frame and the tree, and performs each click on the event thread
 * through invokeAndWait. Buttons are taken from InstallerFrame's private fields by reflection.
 * find searches the component tree depth-first for the first showing component of a given type.
 * Progress is reported as lines on standard output, which the parent test matches.
 */
package com.jaltatia.panther.installer;

import com.izforge.izpack.installer.InstallerFrame;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Runs in the child JVM of UninstallTest's GUI test: starts JaltatiaInstaller with the given
 * arguments (a GUI uninstall), checks the first pack whose text starts with the system property
 * "pack" in the inventory panel's tree, goes on, waits for the uninstall (printing and closing each
 * error dialog it shows), goes on and clicks Done.
 */
public class UninstallGuiDriver {

	public static void main(String[] args) throws Exception {
		JaltatiaInstaller.main(args);
		final InstallerFrame frame = GuiDriver.waitForFrame();
		final JTree tree = waitFor(frame, JTree.class);
		final JButton next = button(frame, "nextButton");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int row = 0; row < tree.getRowCount(); row++) {
					// Every row's node is cast to JaltatiaCheckBoxNode; any other node type throws
					// ClassCastException on the event thread.
					JaltatiaCheckBoxNode node = (JaltatiaCheckBoxNode) tree.getPathForRow(row).getLastPathComponent();
					if (node.getText().startsWith(System.getProperty("pack"))) {
						tree.setSelectionRow(row);
						Rectangle r = tree.getRowBounds(row);
						// Dispatches a press 5 pixels right of the row's left edge, at its
						// vertical middle. For example, a row at y=40 with height 20 is pressed at
						// y=50. The printed selection state then shows whether the press checked
						// the node.
						tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
								0, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
						System.out.println("checked " + node.getText() + ": " + node.isSelected());
						break;
					}
				}
				next.doClick();
			}
		});
		// the uninstall runs in the panel's thread "Uninstaller", then unlocks Next
		for (int i = 0; i < 600 && !(next.isEnabled() && !uninstallerRunning()); i++) {
			closeErrorDialogs();
			Thread.sleep(100);
		}
		System.out.println("uninstall finished");
		final JButton done = button(frame, "quitButton");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Next moves on to the last panel, where the Done button (quitButton) is then
				// clicked.
				next.doClick();
				System.out.println("clicked " + done.getText());
				done.doClick();
			}
		});
		// A successful Done click ends the JVM before this point, and the parent expects status 0.
		// Reaching the exit gives it status 3 instead.
		Thread.sleep(30000);
		System.exit(3);
	}

	private static void closeErrorDialogs() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window window : Window.getWindows()) {
					JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
					if (pane != null) {
						System.out.println("error shown: " + pane.getMessage());
						// Setting the value is what closes a JOptionPane's dialog; the message has
						// already been printed so the parent can match it.
						pane.setValue(JOptionPane.OK_OPTION);
					}
				}
			}
		});
	}

	private static boolean uninstallerRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("Uninstaller".equals(t.getName()))
				return true;
		}
		return false;
	}

	private static JButton button(InstallerFrame frame, String name) throws Exception {
		// getDeclaredField looks only at InstallerFrame itself and throws NoSuchFieldException if
		// the field is absent.
		Field field = InstallerFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return (JButton) field.get(frame);
	}

	private static <T> T waitFor(Window window, Class<T> type) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			T found = find(window, type);
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		// Thrown after about 60 seconds without a showing component of the type.
		throw new IllegalStateException("no " + type.getSimpleName());
	}

	private static <T> T find(java.awt.Container c, Class<T> type) {
		for (java.awt.Component child : c.getComponents()) {
			// A component that is not showing is skipped, but its children are still searched.
			if (type.isInstance(child) && child.isShowing())
				return type.cast(child);
			if (child instanceof java.awt.Container) {
				T found = find((java.awt.Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
