package com.jaltatia.panther.panels;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.gui.ButtonFactory;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.Installer;
import com.izforge.izpack.util.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A window that shows an HTML help file from the installer's "res/" resources, with an OK button to close it. */
public class JaltatiaBuildHelpGUI {

    /** JFrame object that is the sole window. */
    JFrame frame;


    /** Constructs an object. It builds the GUI; call {@link #show()} to display it. */
    public JaltatiaBuildHelpGUI(InstallData installdata, final LocaleDatabase langpack, String help_file) {
        frame = new JFrame(langpack.getString("installer.help"));
        URL url = null;
        JEditorPane editorPane = null;

        // Set up button panel
        JButton okbutton = ButtonFactory.createButton(langpack.getString("installer.ok"), null, installdata.buttonsHColor);

        // The dialog compares the event's action command to the localized OK text, which is the
        // text the button was created with.
        okbutton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                String action_command = evt.getActionCommand();
                if (action_command.equals(langpack.getString("installer.ok"))) {
                    // Close the window, release system resources
                    frame.dispose();

                }
            }
        });

        final JPanel navPanel = new JPanel();
        navPanel.setLayout(new BoxLayout(navPanel, BoxLayout.X_AXIS));
        navPanel.add(Box.createHorizontalGlue());
        navPanel.add(okbutton);

        // get the html file first and keep in editor pane at the start itself
        try {
            // Resolved from the classpath under res/. A missing resource gives a null URL, and the
            // JEditorPane constructor then throws, so the catch is used.
            url = Installer.class.getClassLoader().getResource("res/" + help_file);// in jar res folder

            editorPane = new JEditorPane(url);

        }
        catch (Exception ex) // no file was found
        {
            editorPane = new JEditorPane("text/html", langpack.getString("jaltatia.helpNotAvailable"));
            Debug.log("Help file not available:" + help_file);
        }

        // This is logged even when the fallback text was used.
        Debug.log("Help file found:" + help_file);

        editorPane.setEditable(false);
        // The content type is set after the text is loaded; the fallback text is already HTML,
        // so it keeps its document.
        editorPane.setContentType("text/html");

        JScrollPane scrollPane = new JScrollPane(editorPane);

        frame.getContentPane().add(scrollPane, BorderLayout.CENTER); // HTML content
        frame.getContentPane().add(navPanel, BorderLayout.SOUTH); // buttons at the bottom
        frame.pack();

        // Determine window size
        frame.setSize(installdata.guiPrefs.width, (int) ((installdata.guiPrefs.height) * 0.75f));
        // The window is as wide as the installer and 75% of its height, for example 800x600 gives
        // 800x450.
        frame.setResizable(installdata.guiPrefs.resizable);

        // Place the window relative to the center of the screen
        Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        Dimension frameSize = frame.getSize();
        // The y offset adds width/4 rather than height/4. For example, with the center at
        // (640,400) and a 800x450 window, the location is (40,150).
        frame.setLocation(center.x - frameSize.width + (frameSize.width / 4),
                center.y - frameSize.height + (frameSize.width / 4));

    } // end of constructor


    /** Shows the window. */
    public void show() {
        frame.setVisible(true);
    }

}
