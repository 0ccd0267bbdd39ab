package com.jaltatia.panther.installer;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.InstallerFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * Runs in the child JVM of JaltatiaGUIInstallerTest: starts JaltatiaInstaller with the arguments
 * after the first, presses Next as often as the first argument says (answering each dialog with
 * its first button and printing it), waits for the install when it started, then quits. Prints
 * "panel <class> <install path>" for the panel shown after each step.
 */
public class GuiDriver {

	/**
	 * args[0] is the number of Next presses. The remaining arguments go unchanged to the
	 * installer.
	 */
	public static void main(String[] args) throws Exception {
		String[] installerArgs = new String[args.length - 1];
		System.arraycopy(args, 1, installerArgs, 0, installerArgs.length);
		JaltatiaInstaller.main(installerArgs);
		AutomatedInstallData idata = AutomatedInstallData.getInstance();
		InstallerFrame frame = waitForFrame();
		settle();
		printPanel(idata);
		for (int next = Integer.parseInt(args[0]); next > 0; next--) {
			final InstallerFrame target = frame;
			// Swing components are driven on the event dispatch thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					target.navigateNext();
				}
			});
			settle();
			printPanel(idata);
		}
		// Waits up to 600 × 100 ms = 60 s while the current panel is an InstallPanel that cannot
		// close yet.
		for (int i = 0; i < 600 && idata.panels.get(idata.curPanelNumber).getClass().getName().endsWith("InstallPanel")
				&& !idata.canClose; i++) {
			Thread.sleep(100);
		}
		// Prints true only when the installer may close and reported success.
		System.out.println("installed " + (idata.canClose && idata.installSuccess));
		final InstallerFrame target = frame;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				target.exit();
			}
		});
		// the confirmation of a quit before the install; IzPack then ends the JVM
		for (;;) {
			settle();
		}
	}

	/** The installer window, once it shows (UninstallGuiDriver's too). */
	static InstallerFrame waitForFrame() throws InterruptedException {
		// Polls for up to 600 × 100 ms = 60 s.
		for (int i = 0; i < 600; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof InstallerFrame && window.isShowing())
					return (InstallerFrame) window;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no installer frame");
	}

	private static void printPanel(AutomatedInstallData idata) {
		System.out.println("panel " + idata.panels.get(idata.curPanelNumber).getClass().getName() + " "
				+ idata.getInstallPath());
	}

	/**
	 * Waits until the window has handled its events, answering each dialog that opens meanwhile.
	 */
	private static void settle() throws Exception {
		while (true) {
			Thread.sleep(300);
			Dialog dialog = openDialog();
			if (dialog == null) {
				// The empty task returns only after every event queued before it has run. The
				// second look catches a dialog those events opened.
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
				if ((dialog = openDialog()) == null) {
					return;
				}
			}
			StringBuilder text = new StringBuilder();
			final AbstractButton first = collect(dialog, text);
			System.out.println("dialog " + dialog.getTitle() + ": " + text);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// The click runs on the event dispatch thread. The pause after it gives the
					// dialog time to close before the next look.
					first.doClick();
				}
			});
			Thread.sleep(300);
		}
	}

	private static Dialog openDialog() {
		for (Window window : Window.getWindows()) {
			if (window instanceof Dialog && window.isShowing()) {
				return (Dialog) window;
			}
		}
		return null;
	}

	/**
	 * Appends the dialog's texts to text and returns its first button with a text (not a scroll
	 * bar's arrow).
	 */
	private static AbstractButton collect(Container container, StringBuilder text) {
		AbstractButton first = null;
		for (Component component : container.getComponents()) {
			if (component instanceof JOptionPane) {
				text.append(((JOptionPane) component).getMessage()).append(' ');
			} else if (component instanceof JLabel) {
				text.append(((JLabel) component).getText()).append(' ');
			} else if (component instanceof JTextComponent) {
				text.append(((JTextComponent) component).getText()).append(' ');
			}
			// Takes the first button with nonempty text, depth-first in component order, so
			// text-less arrow buttons are skipped. A button is not descended into.
			if (component instanceof AbstractButton && first == null
					&& !"".equals(((AbstractButton) component).getText())) {
				first = (AbstractButton) component;
			} else if (component instanceof Container) {
				// A JOptionPane's message was already appended above, so its children write into a
				// discarded builder to avoid repeating it.
				AbstractButton inner = collect((Container) component, component instanceof JOptionPane ? new StringBuilder() : text);
				first = first == null ? inner : first;
			}
		}
		return first;
	}
}
