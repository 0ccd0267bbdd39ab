/*
 * Checks the uninstaller's preparing window in a child JVM, which ChildJvm starts with a folder
 * holding the language pack. showPreparingWindow shows a ProgressBar on the event thread. Then,
 * again on that thread, it requires every showing frame to be undecorated and gathers the texts of
 * its visible labels and progress bars.
 */
package com.izforge.izpack.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.ChildJvm;

public class ProgressBarTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void preparingWindowShowsItsTexts() throws Exception {
        // The uninstaller jar's root holds its language pack.
        File root = tmp.newFolder();
        // The ${user.name} placeholder must come out as the value of the user.name system
        // property, as the final assertion shows.
        Files.write(new File(root, "langpack.xml").toPath(), ("<langpack>"
            + "<str id=\"uninstaller.uninstall\" txt=\"Uninstall\"/>"
            + "<str id=\"uninstaller.prepare\" txt=\"Preparing the uninstaller for ${user.name}\"/>"
            + "</langpack>").getBytes(StandardCharsets.UTF_8));
        ChildJvm.run(ProgressBarTest.class, "showPreparingWindow", root.getPath());
    }

    public static void showPreparingWindow() throws Exception {
        // invokeAndWait returns only after the ProgressBar's run has finished on the event thread.
        // So its window is already showing when the frames are searched.
        SwingUtilities.invokeAndWait(new ProgressBar());
        final List<String> shown = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing()) {
                    assertTrue(frame.isUndecorated());
                    collectShownTexts(((JFrame)frame).getContentPane(), shown);
                }
            }
        });
        assertEquals("[Preparing the uninstaller for " + System.getProperty("user.name") + ", Uninstall]", shown.toString());
    }

    /**
     * Walks the component tree depth first. JLabel and JProgressBar are Containers too, so a
     * hidden one fails its own branch and is searched as a container instead of being recorded.
     */
    private static void collectShownTexts(Container container, List<String> texts) {
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel && child.isShowing()) {
                texts.add(((JLabel)child).getText());
            } else if (child instanceof JProgressBar && child.isShowing()) {
                texts.add(((JProgressBar)child).getString());
            } else if (child instanceof Container) {
                collectShownTexts((Container)child, texts);
            }
        }
    }
}
