/*
 * The installer runs on its own thread while main calls step on the event thread every 200 ms.
 * After 600 rounds, about 120 seconds, main prints a message and exits with status 2. So a
 * successful run must be ended by the installer exiting the JVM itself.
 */
package com.izforge.izpack.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the installer's GUI (the installer jar on the class path) and clicks through it as a
 * user would: the install path, the first choice of each radio group, each check box, the given
 * text in every empty field, OK or Yes in every dialog, then Next and finally Done.
 * Arguments: install path, text for the empty fields.
 */
public class GuiDriver {

    /**
     * Time in milliseconds of the last button click. It is read and written only on the event
     * thread, through step and click.
     */
    private static long lastClick;

    public static void main(String[] args) throws Exception {
        new Thread(() -> com.izforge.izpack.installer.Installer.main(new String[0])).start();
        for (int i = 0; i < 600; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> step(args[0], args[1]));
        }
        System.err.println("The installer did not finish");
        System.exit(2);
    }

    /**
     * A showing dialog gets OK, or else Yes, and that ends the whole round. Other windows then
     * wait for the next round.
     */
    private static void step(String installPath, String text) {
        for (Window window : Window.getWindows()) {
            if (!window.isShowing()) {
                continue;
            }
            List<Component> all = new ArrayList<Component>();
            collect(window, all);
            if (window instanceof JDialog) {
                click(all, "OK", "Yes");
                return;
            }
            String panel = currentPanel(all);
            for (Component c : all) {
                if (!c.isShowing()) {
                    continue;
                }
                if (c instanceof JTextField && ((JTextField) c).isEditable()) {
                    JTextField field = (JTextField) c;
                    // On the target panel every editable field gets the install path, even if
                    // already filled. On other panels only empty fields get the text.
                    if ("TargetPanel".equals(panel)) {
                        field.setText(installPath);
                    } else if (field.getText().isEmpty()) {
                        field.setText(text);
                    }
                } else if ((c instanceof JRadioButton || c instanceof JCheckBox) && !((AbstractButton) c).isSelected()
                        && !(c instanceof JRadioButton && groupHasSelection(all, (JRadioButton) c))) {
                    ((AbstractButton) c).doClick();
                }
            }
            // Waiting more than a second after the last click gives a newly shown panel time
            // before Next is pressed again. A dialog's OK or Yes also resets this timer.
            if (System.currentTimeMillis() - lastClick > 1000) {
                click(all, "Next", "Done");
            }
        }
    }

    /**
     * Returns the simple class name of the first showing IzPanel in tree order, or an empty
     * string, which matches no panel.
     */
    private static String currentPanel(List<Component> all) {
        for (Component c : all) {
            if (c.isShowing() && c instanceof com.izforge.izpack.installer.IzPanel) {
                return c.getClass().getSimpleName();
            }
        }
        return "";
    }

    private static boolean groupHasSelection(List<Component> all, JRadioButton button) {
        for (Component c : all) {
            if (c instanceof JRadioButton && c.getParent() == button.getParent() && ((JRadioButton) c).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Texts are tried in the given order, and at most one button is clicked per call. With Next
     * and Done, Done is pressed only when no enabled, showing Next exists.
     */
    private static void click(List<Component> all, String... texts) {
        for (String text : texts) {
            for (Component c : all) {
                if (c instanceof AbstractButton && c.isShowing() && c.isEnabled()
                        && text.equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                    lastClick = System.currentTimeMillis();
                    return;
                }
            }
        }
    }

    /**
     * Pre-order traversal: the component itself first, then its children recursively.
     */
    private static void collect(Component c, List<Component> all) {
        all.add(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, all);
            }
        }
    }
}
