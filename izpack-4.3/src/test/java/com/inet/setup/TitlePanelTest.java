/*
 * Builds a title panel in a real frame and checks which label texts are displayed in full, in
 * component order; the work runs on the Swing event thread inside a separate JVM started through
 * ChildJvm.
 */
package com.inet.setup;

import static org.junit.Assert.assertEquals;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import testsupport.ChildJvm;

public class TitlePanelTest {

    @Test
    public void headerShowsTitleSubtitleAndDescription() throws Exception {
        ChildJvm.run(TitlePanelTest.class, "showHeader");
    }

    public static void showHeader() throws Exception {
        // The installer creates its resource manager before any panel.
        AutomatedInstallData idata = new AutomatedInstallData();
        idata.localeISO3 = "eng";
        ResourceManager.create(idata);
        final List<String> shown = new ArrayList<String>();
        // invokeAndWait builds and inspects the frame on the event thread and blocks until done,
        // so shown is complete before the assertion reads it.
        SwingUtilities.invokeAndWait(() -> {
            TitlePanel title = new TitlePanel(null);
            title.setHeading("Target folder");
            title.setSubtitle("Where the product goes");
            title.setDescription("Choose an empty folder. The setup copies the files of the product into it and keeps a log.");
            JFrame frame = new JFrame("setup");
            frame.add(title, BorderLayout.NORTH);
            frame.add(new JPanel(), BorderLayout.CENTER);
            // pack lays the frame out at preferred sizes before the labels' heights are compared.
            frame.pack();
            frame.setVisible(true);
            collectShownTexts(title, shown);
        });
        // The description comes back wrapped in html tags, so the label renders the long text as
        // HTML.
        assertEquals("[Target folder, Where the product goes, <html>Choose an empty folder. The setup copies the files of the product into it and keeps a log.</html>]", shown.toString());
    }

    private static void collectShownTexts(Container container, List<String> texts) {
        // Only direct children are examined; labels nested in sub-panels are not collected.
        for (Component child : container.getComponents()) {
            // shown in full: on screen and as high as its text needs
            if (child instanceof JLabel && child.isShowing() && child.getHeight() >= child.getPreferredSize().height) {
                texts.add(((JLabel)child).getText());
            }
        }
    }
}
