package com.calrolia;

import com.izforge.izpack.installer.bootstrap.Installer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

/**
 * Started in its own JVM on the example installer's class path: starts the GUI installer, types the
 * install path given as the argument over the default one, presses Next and answers the
 * confirmations until an error dialog shows, then prints that dialog's message and exits.
 */
public class GuiDriver {
    public static void main(String[] args) throws Exception {
        Installer.main(new String[0]);
        // Polls every 500 ms, up to 120 times (60 s); exit code 1 means no error dialog appeared.
        for (int i = 0; i < 120; i++) {
            Thread.sleep(500);
            final String[] error = {null};
            // Components are read and clicked only on the event thread; the array carries the
            // result out.
            SwingUtilities.invokeAndWait(() -> error[0] = step(args[0]));
            if (error[0] != null) {
                System.out.println("ERROR DIALOG: " + error[0]);
                // Exits explicitly because open installer windows keep the JVM alive.
                System.exit(0);
            }
        }
        System.exit(1);
    }

    private static String step(String installPath) {
        for (Window window : Window.getWindows()) {
            // A showing dialog comes first: an error ends the run, any other gets its first button
            // pressed.
            if (window instanceof JDialog && window.isShowing()) {
                JOptionPane pane = find(window, JOptionPane.class, null);
                if (pane != null && pane.getMessageType() == JOptionPane.ERROR_MESSAGE) {
                    Object message = pane.getMessage();
                    JLabel label = message instanceof Container ? find((Container) message, JLabel.class, null) : null;
                    return label != null ? label.getText() : String.valueOf(message);
                }
                AbstractButton button = find(window, AbstractButton.class, null);
                if (button != null) {
                    button.doClick();
                }
                // One action per poll, so the next poll sees the state it caused.
                return null;
            }
        }
        for (Window window : Window.getWindows()) {
            AbstractButton next = find(window, AbstractButton.class, "Next");
            if (next != null && next.isEnabled()) {
                JTextComponent path = find(window, JTextComponent.class, null);
                // Only the default path is replaced, so text fields on later panels are left
                // alone.
                if (path != null && path.isEditable() && path.getText().endsWith("Calrolia Agent")) {
                    path.setText(installPath);
                }
                next.doClick();
            }
        }
        return null;
    }

    /** The first showing component of the type (with that text, for a button) under the container. */
    private static <T> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            if (!child.isShowing()) {
                continue;
            }
            // The text filters buttons only; other types match on type alone.
            if (type.isInstance(child) && (text == null || !(child instanceof AbstractButton) || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
