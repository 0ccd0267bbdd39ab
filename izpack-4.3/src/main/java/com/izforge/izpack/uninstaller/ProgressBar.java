package com.izforge.izpack.uninstaller;

import com.izforge.izpack.LocaleDatabase;
import com.izforge.izpack.gui.IzPackMetalTheme;
import com.izforge.izpack.util.VariableSubstitutor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A class which displays a progress bar. It's indeterminate. Used while uninstalling.
 * 
 */
class ProgressBar extends JPanel implements Runnable
{

	private static final long serialVersionUID = -2150932281815775901L;
	/**
     * The progress bar.
     */
    private JProgressBar progressBar;

    /**
     * One second.
     */
    public static final int ONE_SECOND = 1000;

    /**
     * Runs once at class load, so the look and feel is set before any component of this class is
     * built.
     */
    static
    {
        try
        {
            // If the platform look and feel cannot be set, Swing keeps Metal, which gets the
            // IzPack theme instead.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex)
        {
            //Metal it is
            MetalLookAndFeel.setCurrentTheme(new IzPackMetalTheme());
        }
    }

    /**
     * The constructor.
     */
    public ProgressBar()
    {
        super(new BorderLayout());
        LocaleDatabase lang = getLangpack();
        // The range and value have no visible effect while the bar is indeterminate; only the
        // painted string shows.
        progressBar = new JProgressBar(0, 200);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setString(lang.getString("uninstaller.uninstall"));
        progressBar.setIndeterminate(true);
        JLabel label = new JLabel();
        VariableSubstitutor vs = new VariableSubstitutor(System.getProperties());
        String text = lang.getString("uninstaller.prepare");
        // Variables in the localized text are substituted before it is shown.
        text = vs.substitute(text, null);
        label.setText(text);
        JPanel panel = new JPanel();
        panel.add(progressBar);
        this.add(label, BorderLayout.PAGE_START);
        this.add(panel, BorderLayout.PAGE_END);
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    }

    /**
     * The uninstaller's language pack, read from the uninstaller jar as its frame reads it.
     */
    private static LocaleDatabase getLangpack()
    {
        try
        {
            LocaleDatabase lang = new LocaleDatabase(ProgressBar.class.getResourceAsStream("/langpack.xml"));
            InputStream custom = ProgressBar.class.getResourceAsStream("/customlangpack.xml");
            if (custom != null)
            {
                lang.add(custom);
            }
            return lang;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("no language pack in the uninstaller", e);
        }
    }

    /**
     * Disposes this panel.
     */
    public void dispose()
    {
        setCursor(null);
        progressBar.setValue(progressBar.getMinimum());
        progressBar.setString("");
        this.setEnabled(false);
        this.setVisible(false);
    }

    /**
     * Creates an undecorated frame with this progress panel and shows it centered on screen.
     */
    public void run()
    {
        JFrame frame = new JFrame("");
        frame.setUndecorated(true);
        // Closing this frame ends the whole JVM. With no decorations there is no title bar to
        // close it from.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        //Create and set up the content pane.
        JPanel newContentPane = this;
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Center it on screen
        centerFrame(frame);

        //Display the window.
        frame.pack();
        // The wait cursor is set only once the frame is showing.
        frame.setVisible(true);
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Centers a frame on the screen.
     */
    private void centerFrame(JFrame frame)
    {
        // Determine the screen size
        Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Determine the new location of the window
        Dimension frameSize = frame.getPreferredSize();
        // Example: on a 1920x1080 screen a 300x100 frame is placed at (810, 490).
        int frameWidth = frameSize.width;
        int frameHeight = frameSize.height;

        // Centers it on the screen
        frame.setLocation(scrnSize.width / 2 - (frameWidth / 2), scrnSize.height / 2
                - (frameHeight / 2));
    }

    /**
     * Main method for stand alone testing.
     */
    public static void main(String args[])
    {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        final ProgressBar bar = new ProgressBar();
        // Calls run() on the event dispatch thread.
        SwingUtilities.invokeLater(bar);
        //Wait 10 seconds.
        try
        {
            Thread.sleep(10000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        bar.dispose();
        // Exits explicitly, since the open frame would otherwise keep the JVM running.
        System.exit(0);
    }
}
